/*
 * Callback that receives a File once the file is available.
 */
package com.talvovan.ocr.utils

import java.io.File

interface SaveFileCallback {
    fun callback(file: File);
}
