/*
 * Shows a long toast using the context held by OcrService.
 */
package com.talvovan.ocr.utils

import android.widget.Toast

import com.talvovan.ocr.service.OcrService

fun showToast(string: String) {
    Toast.makeText(OcrService.context, string, Toast.LENGTH_LONG).show()

}
