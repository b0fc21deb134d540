/*
 * Serializable wrapper holding a list of Content items named ocr.
 */
package com.talvovan.ocr.entity

import java.io.Serializable

data class ContentData(
    val ocr: ArrayList<Content>,
) : Serializable
