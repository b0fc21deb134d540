/*
 * Backs EditActivity with three independent operations. It stores a FileEntity after folding its
 * image url list into one string, asks the server to delete records by request id, and removes
 * entities from the ObjectBox store. The api service is fetched once at construction.
 */
package com.talvovan.superocr.home.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.ocr.apiservice.ApiServer
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.BaseModel
import com.talvovan.ocr.http.ApiRetrofit
import com.talvovan.ocr.http.BaseObserver
import com.talvovan.superocr.home.activity.EditActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EditPresenter : BasePresenter<EditActivity>() {

    private val apiServer: ApiServer?

    init {
        // If ApiRetrofit yields no instance, apiServer stays null and cloudDel silently does
        // nothing.
        apiServer = ApiRetrofit.getInstance()?.apiService
    }

    // Joins the image urls with ";" into imgUrl and saves the entity
    fun rename(data: FileEntity) {
        // Returns without saving when imageUrls is null, while an empty list saves an empty
        // imgUrl.
        val url = data.imageUrls ?: return
        val stringBuilder = StringBuilder()
        for (i in url.indices) {
            // The separator follows every element but the last, so [a, b, c] becomes "a;b;c" with
            // no trailing semicolon.
            if (i == url.size - 1) {
                stringBuilder.append(url[i])
            } else {
                stringBuilder.append(url[i]).append(";")
            }
        }
        data.imgUrl = stringBuilder.toString()
        ObjectBox.save(FileEntity::class.java, data)
    }

    fun cloudDel(request_ids: List<String>) {
        val map = hashMapOf<String, List<String>>("request_ids" to request_ids)
        // The request runs on the io scheduler and is observed on the main thread. Success and
        // error bodies are empty, so the caller gets no feedback.
        apiServer?.cloudDel(map)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : BaseObserver<BaseModel<Map<String, String>>>() {
            override fun onSuccess(t: BaseModel<Map<String, String>>) {}
            override fun onError(msg: String?) {

            }
        })
    }

    fun remove(data: MutableList<FileEntity>) {
        ObjectBox.remove(FileEntity::class.java,data)
    }
}
