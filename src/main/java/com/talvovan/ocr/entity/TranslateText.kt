/*
 * Holds one text string as a serializable segment, the element type of TranslateEntity's
 * sourceText list.
 */
package com.talvovan.ocr.entity

import java.io.Serializable

data class TranslateText(
    val text: String,
) : Serializable {
}
