/*
 * When a download succeeds, posts a certificate share of the downloaded entity to the activity's
 * UI thread.
 */
package com.talvovan.superocr.file

import com.talvovan.ocr.db.FileEntity

private class ShareLoadCertificateCallback(private val fragment: FileFragment) :
    FileFragment.DownLoadAllCallBack {
    override fun success(itemData: FileEntity) {
        fragment.requireActivity().runOnUiThread {
            fragment.shareCertificate(itemData)
        }
    }
}
