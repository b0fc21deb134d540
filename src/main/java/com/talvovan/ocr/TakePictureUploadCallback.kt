/*
 * Records a saved shot, then hands the file to the UI thread and calls takePhotoRF.
 */
package com.talvovan.ocr

import com.talvovan.ocr.utils.SaveCallback

import java.io.File

class TakePictureUploadCallback(val activity: CameraActivity, val data: ByteArray) : SaveCallback {
    override fun callback(file: File) {
        // At 20 entries the path is not added, but the runnable still receives this file.
        if (activity.images.size < 20) {
            activity.images.add(file.absolutePath)
        }
        activity.runOnUiThread(TakePictureUploadCallbackRunnable(this, file))
        activity.takePhotoRF()
    }
}
