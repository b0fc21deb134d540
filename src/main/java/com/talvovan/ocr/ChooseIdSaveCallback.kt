/*
 * Handles a saved file for the choose-ID flow. The path is recorded in both photoImages and
 * images. For secondType 21, 25 or 26, the first image switches the scan-type view to its second
 * step on the UI thread, and later images open the display screen. Any other type opens the
 * display screen immediately.
 */
package com.talvovan.ocr

import com.talvovan.ocr.utils.SaveCallback

import java.io.File

class ChooseIdSaveCallback(val activity: CameraActivity):SaveCallback {
    override fun callback(file: File) {
        activity.photoImages.add(file.absolutePath)
        activity.images.add(file.absolutePath)
        when(activity.secondType) {
            21,
            25,
            26 -> {
                if (activity.images.size == 1) {
                    activity.runOnUiThread(ChooseIdSaveCallbackRunnable(this))
                } else {
                    activity.goCertificateDisplayActivity()
                }
            }
            else -> activity.goCertificateDisplayActivity()
        }
    }
}
