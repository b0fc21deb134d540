/*
 * Handles editing work for an EditActivity view. rename joins a FileEntity's imageUrls into a
 * single semicolon-separated imgUrl string and saves the entity through ObjectBox. cloudDel asks
 * the server to delete cloud folders or images by their request ids.
 */
package com.talvovan.superocr.file.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.ocr.apiservice.ApiServer
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.BaseModel
import com.talvovan.ocr.http.ApiRetrofit
import com.talvovan.ocr.http.BaseObserver
import com.talvovan.superocr.file.activity.EditActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EditPresenter : BasePresenter<EditActivity>() {

    private val apiServer: ApiServer? = ApiRetrofit.apiService

    /**
     * 重命名网络地址
     */
    fun rename(data: FileEntity) {

        // Nothing is saved when imageUrls is null.
        if (data.imageUrls != null) {
            val sb = StringBuilder()
            // Puts ";" between items with none after the last, so ["a","b"] becomes "a;b". An
            // empty list stores an empty string.
            for (i in 0 until data.imageUrls!!.size) {
                if (i == data.imageUrls!!.lastIndex) {
                    sb.append(data.imageUrls!![i])
                } else {
                    sb.append(data.imageUrls!![i]).append(";")
                }
            }

            data.imgUrl = sb.toString()
            ObjectBox.save(FileEntity::class.java, data)
        }
    }


    /**
     * 删除云文件夹或图片
     */
    fun cloudDel(request_ids: List<String>) {
        val map = HashMap<String, Any>()
        // All ids go into the request body as one list under the key request_ids.
        map["request_ids"] = request_ids

        // No request is sent when apiServer is null. The call runs on the io scheduler, and its
        // callbacks run on the main thread.
        apiServer?.cloudDel(map)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : BaseObserver<BaseModel<Map<String,String>>>() {
                    override fun onSuccess(t: BaseModel<Map<String,String>>) {

                    }

                    override fun onError(msg: String) {

                    }
                })
    }
}
