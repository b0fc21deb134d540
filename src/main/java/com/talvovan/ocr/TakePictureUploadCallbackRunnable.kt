/*
 * Decides what happens after an upload-flow shot is saved, and runs on the UI thread.
 */
package com.talvovan.ocr

import android.app.Activity
import android.content.Intent
import android.view.View

import com.bumptech.glide.Glide

import java.io.File

class TakePictureUploadCallbackRunnable(val callback: TakePictureUploadCallback, val file: File) : Runnable {
    override fun run() {
        // When fromType is 3, the file path is returned to the caller as the "url" extra and the
        // camera closes.
        if (callback.activity.fromType == 3) {
            val intent = Intent().apply {
                putExtra("url", file.absolutePath)
            }
            callback.activity.setResult(Activity.RESULT_OK, intent)
            callback.activity.finish()
        } else {
            // When firstType and secondType are both 1, the shot is shown as a thumbnail, and a
            // counter shows how many images have been collected.
            if (callback.activity.firstType == 1 && callback.activity.secondType == 1) {
                Glide.with(callback.activity).load(file).into(callback.activity.ivPreview)
                if (callback.activity.images.size > 0) {
                    callback.activity.tvCount.visibility = View.VISIBLE
                    callback.activity.tvCount.text = "${callback.activity.images.size}"
                }
            } else {
                // In all other modes, only the first image opens cropping, at index 0, so later
                // shots do not reopen it.
                if (callback.activity.images.size == 1) {
                    callback.activity.goCropActivity(0)
                }
            }
        }
    }
}
