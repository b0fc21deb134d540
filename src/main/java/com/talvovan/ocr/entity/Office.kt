package com.talvovan.ocr.entity

import java.io.Serializable

/**
 * A Word or Excel conversion: its id and the download URL of the document made.
 */
data class Office(
    val id: Int,
    val word: String,
    val excel: String,
) : Serializable
