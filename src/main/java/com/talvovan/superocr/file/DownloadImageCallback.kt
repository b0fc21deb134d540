/*
 * Handles one image download result for a batch. It stores the local path on the image and counts
 * the result. Once every image has reported, it closes the loading dialog and saves the local
 * paths into either the passed itemData or the stored entity with the same requestId.
 */
package com.talvovan.superocr.file

import com.talvovan.base.utils.EmptyUtil
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.utils.DownloadUtils
import com.talvovan.ocr.utils.listToString
import com.talvovan.network.core.LoadingDialog

class DownloadImageCallback(private val action: DownloadImageAction): DownloadUtils.DownloadCallback {

    override fun callback(path: String) {
        // An empty path skips the update but still counts, so the batch still completes.
        if (EmptyUtil.isNotEmpty(path)) {
            action.items[action.index].filePath = path
            ObjectBox.save(HttpImage::class.java, action.items[action.index])
        }
        // The counter is shared by all callbacks of the batch; with 3 images, the third call
        // reaches 3 and runs the save.
        action.count.element = ++action.count.element
        if (action.count.element == action.items.size) {
            LoadingDialog.cancelDialogForLoading()
            val entity = ObjectBox.queryByRequestId(FileEntity::class.java, action.itemData.requestId)
            // With no stored entity, the passed itemData is marked local and saved with this
            // batch's paths.
            if (entity == null) {
                //详情缓存本地保存
                //保存
                val list = arrayListOf<String>()
                action.itemData.isSaveLocal = true
                for (i in action.items.indices) {
                    list.add(action.items[i].filePath)
                }
                action.itemData.imageUrls = list
                action.itemData.imgUrl = listToString(action.itemData.imageUrls)
                ObjectBox.save(FileEntity::class.java, action.itemData)
                action.callback.success(action.itemData)
            } else {
                val list = arrayListOf<HttpImage>()
                // Every image of the batch is appended to the stored relation.
                val mList = arrayListOf<HttpImage>()
                mList.addAll(action.items)
                entity.apply {
                    // Images flagged isDelete are collected, the new batch is appended, then the
                    // flagged ones are dropped from the relation and removed from the store; if
                    // httpImage is null, nothing is saved but success still runs.
                    httpImage?.let { images ->
                        images.forEach {
                            if (it.isDelete) list.add(it)
                        }
                        images.addAll(mList)
                        images.removeAll(list)
                        for (i in list.indices) {
                            ObjectBox.remove(HttpImage::class.java, list[i])
                        }
                        // imageUrls gets only this batch's paths, not those of images already in
                        // the relation.
                        val mResults = arrayListOf<String>()
                        for (i in action.items.indices) {
                            mResults.add(action.items[i].filePath)
                        }
                        isSaveLocal = true
                        hasLocal = true
                        imageUrls = mResults
                        imgUrl = listToString(imageUrls)
                        ObjectBox.save(FileEntity::class.java, this)
                    }
                }
                action.callback.success(entity)
            }
        }
    }
}
