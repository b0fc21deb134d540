package com.talvovan.ocr.entity

/** A PDF file found on storage; [createdTime] is its last change in seconds. */
data class PdfList(val name: String, val size: String, val path: String, val createdTime: Long) {
    val time: Long get() = createdTime
}
