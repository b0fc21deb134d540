/*
 * Pairs an integer id with a URL string.
 */
package com.talvovan.superocr.mine.entity

data class ImageEntity(
    var id:Int,
    var url:String
)
