/*
 * Serializable value holding a single piece of text.
 */
package com.talvovan.ocr.entity

import java.io.Serializable

data class Content(
    val text: String,
) : Serializable
