/*
 * Starts downloading one image of a batch; the result goes to a DownloadImageCallback, which
 * shares this object's counter, entity and completion callback.
 */
package com.talvovan.superocr.file

import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.utils.DownloadUtils

import io.objectbox.relation.ToMany

import kotlin.jvm.internal.Ref

/**
 * Function: 下载保存图片
 */
class DownloadImageAction(val items: ToMany<HttpImage>, val index: Int, val count: Ref.IntRef, val fragment: FileFragment, val itemData: FileEntity, val callback: FileFragment.DownLoadAllCallBack) {

    fun run() {
        // The remote imagePath of the image at index is used; if DownloadUtils.get() returns null,
        // no download starts and the callback never fires.
        DownloadUtils.get()?.download(items[index].imagePath, DownloadImageCallback(this))
    }
}
