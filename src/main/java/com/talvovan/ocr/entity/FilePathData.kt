/*
 * Serializable value pairing a path string with an integer id.
 */
package com.talvovan.ocr.entity

import java.io.Serializable

data class FilePathData(
    val path: String,
    val id: Int,
) : Serializable
