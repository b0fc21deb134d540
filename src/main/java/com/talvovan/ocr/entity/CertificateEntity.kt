/*
 * Serializable record of an id, two integer category levels, a list of image URLs, watermark text
 * and a name. The three-argument constructor sets only the categories and images, so id, waterMark
 * and name keep their defaults of 0 and empty strings.
 */
package com.talvovan.ocr.entity

import java.io.Serializable

class CertificateEntity : Serializable {
    var id: Long = 0

    // 一级分类
    var eventType: Int = 0


    // 二级分类
    var secondEventType: Int = 0

    var imageUrl: List<String> = mutableListOf()
    var waterMark: String = ""
    var name: String = ""

    constructor()

    constructor(eventType: Int, secondEventType: Int, imageUrl: List<String>) {
        this.eventType = eventType
        this.secondEventType = secondEventType
        this.imageUrl = imageUrl
    }
}
