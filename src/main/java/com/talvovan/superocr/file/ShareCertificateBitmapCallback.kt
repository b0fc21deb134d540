/*
 * Receives a rendered bitmap from ShareView and saves it with saveToSDCard. When the saved file
 * comes back, it shares that file's path from the fragment's context, with
 * ShareCertificateCallback as the finishing callback.
 */
package com.talvovan.superocr.file

import android.graphics.Bitmap
import com.talvovan.base.utils.ShareFileUtils
import com.talvovan.ocr.utils.SaveCallback
import com.talvovan.ocr.utils.saveToSDCard
import com.talvovan.ocr.view.ShareView
import java.io.File

class ShareCertificateBitmapCallback(private val fragment: FileFragment) :
    ShareView.ShareCallback {
    override fun callback(bitmap: Bitmap) {
        saveToSDCard(bitmap, object : SaveCallback {
            override fun callback(file: File) {
                ShareFileUtils.shareImage(
                    fragment.mContext,
                    file.absolutePath,
                    ShareCertificateCallback
                )
            }
        })
    }
}
