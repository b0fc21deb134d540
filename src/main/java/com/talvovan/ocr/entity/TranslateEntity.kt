/*
 * Pairs a list of source text segments with the target text and both language strings, and
 * implements Java Serializable.
 */
package com.talvovan.ocr.entity

import java.io.Serializable

data class TranslateEntity(

    val sourceText: List<TranslateText>,
    val targetText: String,
    val targetLanguage: String,
    val sourceLanguage: String
) : Serializable {
}
