/*
 * Keeps a short list of recently used file ids in MMKV as one comma-separated string, and rebuilds
 * FileEntity objects from that list. setFileDoc puts a new id at the front and caps the list.
 * getFileDocs loads every entity from ObjectBox and splits each entity's semicolon-joined imgUrl
 * into imageUrls. It then keeps the entities whose id is stored and drops deleted files and files
 * of another user. getFileDocs returns an empty list until setFileDoc has stored an id.
 */
package com.talvovan.superocr.home.utils

import android.text.TextUtils
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.SpHelper
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.ObjectBox
import com.tencent.mmkv.MMKV

object RecentDoc {
    /**
     * The safe calls treat kv as nullable; when it is null, reads yield nothing and writes are
     * skipped.
     */
    private val kv = MMKV.defaultMMKV()
    private var KEY_NEW_FILE_ID = "sp_key_new_file_id"

    fun getFileDocs(): ArrayList<FileEntity> {
        var docs: ArrayList<FileEntity> = ArrayList()
        val ids = kv?.decodeString(KEY_NEW_FILE_ID)
        ids?.let {
            val datas = ObjectBox.loadData(FileEntity::class.java)
            // Every loaded entity is parsed, not only the ones that match. For example,
            // "a.jpg;;b.jpg;" becomes ["a.jpg", "b.jpg"] once the empty parts are removed.
            for (i in datas.indices) {
                var data = datas[i]
                if (EmptyUtil.isNotEmpty(data.imgUrl)) {
                    val urlList = data.imgUrl.split(";").toMutableList()
                    urlList.iterator().apply {
                        while (hasNext()) {
                            val next = next()
                            if (EmptyUtil.isEmpty(next)) {
                                remove()
                            }
                        }
                    }
                    data.imageUrls = urlList
                }
            }
            val idList = it.split(",").toTypedArray()
            // The entity loop is outside the id loop, so results follow ObjectBox load order
            // rather than the stored id order.
            for (i in datas.indices) {
                idList.forEach { id ->
                    if (id.toLong() == datas[i].id) {
                        docs.add(datas[i])
                    }
                }
            }
        }
        docs.iterator().apply {
            while (hasNext()) {
                val fileEntity = next()
                if (!fileEntity.isDelete &&
                    (!EmptyUtil.isNotEmpty(fileEntity.userId) || SpHelper.get(
                            "userId",
                            ""
                        ) as String == fileEntity.userId)
                ) {
                    //未删除 && （userId为空 or userId相等)
                } else {
                    remove()
                }
            }
        }
        return docs
    }

    /**
     * If "7,3" is stored and id 5 is added, the list becomes [5,7,3] and is saved as "5,7,3".
     * Adding 7 again leaves "7,3" unchanged, because an existing id is not moved to the front.
     */
    fun setFileDoc(fileEntity: FileEntity) {
        val list = ArrayList<Long>()
        val oldIds = kv?.decodeString(KEY_NEW_FILE_ID)
        oldIds?.let {
            val idList = it.split(",").toTypedArray()
            val addFile = addFile(idList, fileEntity.id)
            list.addAll(addFile)
        }
        // When nothing has been stored yet (null), the list holds only this id.
        if (TextUtils.isEmpty(oldIds))
            list.add(0, fileEntity.id)

        // The ids are joined with no trailing comma, so the split in getFileDocs reads them back
        // exactly.
        val idsSb = StringBuilder()
        for (i in list.indices) {
            if (i == list.lastIndex) {
                idsSb.append(list[i])
            } else {
                idsSb.append(list[i]).append(",")
            }
        }
        kv?.encode(KEY_NEW_FILE_ID, idsSb.toString())
    }

    private fun addFile(ids: Array<String>, id: Long): ArrayList<Long> {
        val list = ArrayList<Long>()
        var hasId = false
        ids.forEach {
            val item = it.toLong()
            list.add(item)
            if (item == id) {
                hasId = true
            }
        }
        if (!hasId) {
            list.add(0, id)
        }
        // When a new id makes the list 10 long, the element at index 9 (the oldest) is dropped, so
        // at most 9 ids are kept.
        if (list.size >= 10) {
            list.removeAt(9)
        }
        return list
    }
}
