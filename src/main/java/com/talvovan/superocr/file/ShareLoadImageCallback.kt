/*
 * When a download succeeds, posts a share of the constructor's item, not the callback argument, to
 * the UI thread.
 */
package com.talvovan.superocr.file

import com.talvovan.ocr.db.FileEntity

class ShareLoadImageCallback(
    val fragment: FileFragment, val item: FileEntity
) : FileFragment.DownLoadAllCallBack {
    override fun success(itemData: FileEntity) {
        fragment.requireActivity().runOnUiThread {
            fragment.shareImage(item)
        }
    }
}
