/*
 * Downloads one image of a batch and, when it is the last one to finish, saves the whole batch in
 * the local store. Several instances share one counter and the same items relation, each with its
 * own index. Each callback records its image's local path and bumps the counter. The callback that
 * makes the counter equal to items.size closes the loading dialog and saves the batch. If no
 * stored file matches itemData's requestId, itemData itself is saved; otherwise the stored file is
 * updated and passed to the callback.
 */
package com.talvovan.superocr.file

import com.talvovan.base.utils.EmptyUtil
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.utils.DownloadUtils
import com.talvovan.ocr.utils.listToString
import com.talvovan.network.core.LoadingDialog

import io.objectbox.relation.ToMany

import kotlin.jvm.internal.Ref

class FileDownloadImageAction(
    private val items: ToMany<HttpImage>,
    private val index: Int,
    private val count: Ref.IntRef,
    private val fragment: FileFragment,
    private val itemData: FileEntity,
    private val callback: FileFragment.DownLoadAllCallBack
) {

    fun download() {
        DownloadUtils.get()?.download(
            items[index].imagePath,
            object : DownloadUtils.DownloadCallback {
                override fun callback(path: String) {
                    // An empty path leaves filePath unchanged, but the image still counts towards
                    // completion, so one failed download does not stall the batch.
                    if (EmptyUtil.isNotEmpty(path)) {
                        items[index].filePath = path
                        ObjectBox.save(HttpImage::class.java, items[index])
                    }
                    // With 3 items, whichever callback finishes third sees the counter reach 3 and
                    // runs the save step, whatever order the downloads finish in.
                    count.element++
                    if (count.element == items.size) {
                        LoadingDialog.cancelDialogForLoading()
                        val file =
                            ObjectBox.queryByRequestId(FileEntity::class.java, itemData.requestId)
                        // No stored entity has this requestId, so the in-memory itemData becomes
                        // the saved record.
                        if (file == null) {
                            val localUrls = arrayListOf<String>()
                            itemData.isSaveLocal = true
                            // Paths are collected in items order, so imageUrls lines up with image
                            // index; an image whose download returned empty contributes its
                            // earlier filePath.
                            for (i in 0 until items.size) {
                                localUrls.add(items[i].filePath)
                            }
                            itemData.imageUrls = localUrls
                            // imgUrl keeps the single-string form of the same list, as built by
                            // listToString.
                            itemData.imgUrl = listToString(itemData.imageUrls)
                            ObjectBox.save(FileEntity::class.java, itemData)
                            callback.success(itemData)
                        } else {
                            val delete = arrayListOf<HttpImage>()
                            val newImages = arrayListOf<HttpImage>()
                            // Every image of the batch is appended. Images flagged isDelete are
                            // dropped from the relation and from the store.
                            newImages.addAll(items)
                            // If the stored file has no image relation, nothing is changed or
                            // saved, yet the callback below still receives the stored file.
                            file.httpImage?.let { httpImage ->
                                for (item in httpImage) {
                                    if (item.isDelete) {
                                        delete.add(item)
                                    }
                                }
                                httpImage.addAll(newImages)
                                httpImage.removeAll(delete)
                                delete.forEach {
                                    ObjectBox.remove(HttpImage::class.java, it)
                                }
                                val localUrls = arrayListOf<String>()
                                for (i in 0 until items.size) {
                                    localUrls.add(items[i].filePath)
                                }
                                // The stored entity is updated in place, so it keeps its own
                                // identity while taking over the batch's local paths.
                                file.apply {
                                    isSaveLocal = true
                                    hasLocal = true
                                    imageUrls = localUrls
                                    imgUrl = listToString(imageUrls)
                                }
                                ObjectBox.save(FileEntity::class.java, file)
                            }
                            callback.success(file)
                        }
                    }
                }
            })
    }
}
