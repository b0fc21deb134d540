/*
 * Wraps a string as a text/plain OkHttp RequestBody and a file as a multipart/form-data
 * RequestBody for building multipart request parts.
 */
package com.talvovan.superocr.utils

import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

object RxPartMapUtils {
    fun toRequestBodyOfText(value: String): RequestBody {
        return RequestBody.create("text/plain".toMediaTypeOrNull(), value)
    }

    fun toRequestBodyOfFile(pFile: File): RequestBody {
        return RequestBody.create("multipart/form-data".toMediaTypeOrNull(), pFile)
    }
}
