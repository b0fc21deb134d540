/*
 * Backs the file search screen by filtering a list of FileEntity by name on the device and by
 * sending rename and delete requests through the Retrofit ApiServer. Both network calls subscribe
 * on the RxJava io scheduler and observe on the Android main thread. Each one calls back into the
 * FileSearchActivity view held in mView only from onSuccess.
 */
package com.talvovan.superocr.file.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.ocr.apiservice.ApiServer
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.entity.BaseModel
import com.talvovan.ocr.http.ApiRetrofit
import com.talvovan.ocr.http.BaseObserver
import com.talvovan.ocr.utils.PingyinUtil
import com.talvovan.superocr.file.activity.FileSearchActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FileSearchPresenter : BasePresenter<FileSearchActivity>() {

    /**
     * Nullable, so every request below is chained with ?. and does nothing at all when the field
     * is null.
     */
    private val apiServer: ApiServer? = ApiRetrofit.apiService

    /**
     * Hands the view the entries of the passed list whose name contains the key (case-sensitive).
     * The list itself is left whole, so every search runs against all of it.
     */
    fun getData(key: String, list: ArrayList<FileEntity>) {
        mView?.setData(list.filter { it.fileName.contains(key) })
    }


    fun cloudRename(request_id: String, title: String, fileEntity: FileEntity) {
        // The title goes up twice: once as typed, and once as the result of
        // PingyinUtil.getFullSpell(title) upper-cased, so the server receives both forms of the
        // same name in one call.
        apiServer?.cloudRename(request_id, title, PingyinUtil.getFullSpell(title).toUpperCase())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : BaseObserver<BaseModel<Map<String, String>>>() {
                override fun onSuccess(t: BaseModel<Map<String, String>>) {
                    mView?.renameSuccessed(title, fileEntity)
                }

                override fun onError(msg: String) {
                }
            })
    }


    fun cloudDel(list: List<String>) {
        // All ids go in one list under the key request_ids, so a single call deletes several
        // entries, and cloudDelSuccessed fires once for the whole batch.
        val hashMap = hashMapOf(
            "request_ids" to list,
        )
        apiServer?.cloudDel(hashMap)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : BaseObserver<BaseModel<Map<String, String>>>() {
                override fun onSuccess(t: BaseModel<Map<String, String>>) {
                    mView?.cloudDelSuccessed()
                }

                override fun onError(msg: String) {
                }
            })
    }

}
