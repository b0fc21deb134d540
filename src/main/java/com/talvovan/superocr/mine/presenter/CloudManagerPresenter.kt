/*
 * Loads FileEntity records from ObjectBox, either all of them or those that fuzzy-match a key, and
 * passes them to the view. Each record's semicolon-joined imgUrl is first split into imageUrls
 * with the empty pieces removed.
 */
package com.talvovan.superocr.mine.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.superocr.mine.CloudManagerActivity

class CloudManagerPresenter(val activity: CloudManagerActivity) : BasePresenter<CloudManagerActivity>() {

    /**
     * 根据条件获取本地数据
     */
    fun getData(key: String?) {
        // Only a null key loads everything. An empty key is still passed to fuzzyQuery.
        val query = if (key == null) {
            ObjectBox.loadData(FileEntity::class.java)
        } else {
            ObjectBox.fuzzyQuery(FileEntity::class.java, key)
        }
        for (i in query.indices) {
            // Records with an empty imgUrl keep whatever imageUrls they already had.
            if (EmptyUtil.isNotEmpty(query[i].imgUrl)) {
                // For example, "a;;b;" splits into [a, "", b, ""] and the loop below leaves [a,
                // b].
                val split = query[i].imgUrl.split(";").toMutableList()
                val iterator = split.iterator()
                while (iterator.hasNext()) {
                    if (EmptyUtil.isEmpty(iterator.next()))
                        iterator.remove()
                }
                query[i].imageUrls = split
            }
        }
        mView?.setData(query.toMutableList())
    }
}
