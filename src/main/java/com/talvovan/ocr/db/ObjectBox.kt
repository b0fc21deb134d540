/*
 * Wraps one application-wide BoxStore in a singleton with generic save, remove and load helpers
 * plus FileEntity-specific queries. `init` must run before any other member, because `boxStore` is
 * lateinit and any earlier access throws. Each helper opens the Box for the given class and runs a
 * single put, remove or query. Debug builds also start the ObjectBox browser.
 */
package com.talvovan.ocr.db

import android.content.Context

import com.talvovan.ocr.BuildConfig

import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.Property
import io.objectbox.android.AndroidObjectBrowser

object ObjectBox {
    lateinit var boxStore: BoxStore
    fun init(context: Context) {
        // The application context keeps the long-lived store from holding on to an Activity.
        boxStore = MyObjectBox.builder().androidContext(context.applicationContext).build()
        if (BuildConfig.DEBUG) {
            AndroidObjectBrowser(boxStore).start(context)
        }
    }


    fun <T> save(className: Class<T>, item: T?) {
        // A null item is skipped without error.
        if (item === null) return
        val box = boxStore.boxFor(className)
        // Inserts when the item's id is 0 and updates otherwise; ObjectBox writes the assigned id
        // back into the item.
        box.put(item)
    }

    fun <T> removeAll(cls: Class<T>) {
        val box = boxStore.boxFor(cls)
        // A query without conditions matches every object, so every stored object of this class is
        // deleted.
        box.query().build().remove()
    }

    fun <T> remove(cls: Class<T>, data: T): Boolean {
        val box = boxStore.boxFor(cls)
        // True only if an object with this item's id existed and was removed.
        return box.remove(data)
    }

    fun <T> remove(cls: Class<T>, data: Collection<T>) {
        val box = boxStore.boxFor(cls)
        box.remove(data)
    }

    fun <T> loadData(cls: Class<T>): List<T> {
        val box = boxStore.boxFor(cls)
        return box.query().build().find()
    }


    fun query(cls: Class<FileEntity>, fileName: String): List<FileEntity> {
        val box = boxStore.boxFor(cls)
        return box.query().equal(FileEntity_.fileName, fileName).build().find()//精准查询
    }

    fun fuzzyQuery(cls: Class<FileEntity>, fileName: String): List<FileEntity> {
        val box = boxStore.boxFor(cls)
        return box.query().contains(FileEntity_.fileName, fileName).build().find()//模糊查询
    }

    fun queryById(cls: Class<FileEntity>, id: Long): FileEntity? {
        val box = boxStore.boxFor(cls)
        // Returns null when nothing matches; findUnique throws if more than one object matches.
        return box.query().equal(FileEntity_.id, id).build().findUnique()
    }

    fun queryByRequestId(cls: Class<FileEntity>, requestId: String): FileEntity? {
        val box = boxStore.boxFor(cls)
        // Two FileEntity rows sharing a requestId make findUnique throw instead of returning one
        // of them.
        return box.query().equal(FileEntity_.requestId, requestId).build().findUnique()

    }

    fun timeSort(cls: Class<FileEntity>, property: Property<FileEntity>, flag: Int): List<FileEntity> {
        val box: Box<FileEntity> = boxStore.boxFor(cls)
        // Only flag 0 sorts ascending; any other value, such as 1 or -1, sorts descending by the
        // given property.
        return if (flag == 0){
            box.query().order(property).build().find()
        }else{
            box.query().orderDesc(property).build().find()
        }

    }


}
