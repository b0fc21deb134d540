/*
 * A Serializable wrapper around one nullable TranslateEntity named ocr.
 */
package com.talvovan.ocr.entity

import java.io.Serializable

data class OCR(
    val ocr: TranslateEntity?,
) : Serializable
