/*
 * Handles a saved camera shot by adding its path to images. For secondType 21, 25 or 26 it waits
 * for two images, which suggests a front and a back, before opening the display screen. After the
 * first image it updates the scan-type view on the UI thread instead.
 */
package com.talvovan.ocr

import com.talvovan.ocr.utils.SaveCallback

import java.io.File

class TakePictureSaveCallback(val activity: CameraActivity, val data: ByteArray) : SaveCallback {
    override fun callback(file: File) {
        activity.images.add(file.absolutePath)
        when (activity.secondType) {
            21,
            25,
            26 -> {
                if (activity.images.size == 2) {
                    activity.goCertificateDisplayActivity()
                } else {
                    activity.runOnUiThread(TakePictureSaveCallbackRunnable(this))
                }
            }
            else -> activity.goCertificateDisplayActivity()
        }
    }
}
