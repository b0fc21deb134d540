/*
 * Serves FileSearchActivity by filtering a file list by name locally and by sending rename and
 * delete requests to the server. Success is reported back through mView callbacks, while errors
 * reach the view through none. The api service is fetched once at construction, and if it is null,
 * cloudRename and cloudDel do nothing. Network results are observed on the main thread, so the
 * view callbacks run there.
 */
package com.talvovan.superocr.home.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.ocr.apiservice.ApiServer
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.BaseModel
import com.talvovan.ocr.http.ApiRetrofit
import com.talvovan.ocr.http.BaseObserver
import com.talvovan.ocr.utils.PingyinUtil
import com.talvovan.superocr.home.activity.FileSearchActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FileSearchPresenter : BasePresenter<FileSearchActivity>() {

    private val apiServer: ApiServer?


    init {
        apiServer = ApiRetrofit.getInstance()?.getApiService()
    }

    // Keeps only the files whose name contains the key
    fun getData(key: String, list: ArrayList<FileEntity>) {
        // Removing through the iterator avoids ConcurrentModificationException. The caller's list
        // is mutated in place, and contains is case-sensitive, so an empty key keeps every file.
        val it1 = list.iterator()
        while (it1.hasNext()) {
            if (!it1.next().fileName.contains(key)) {
                it1.remove()
            }
        }
        mView?.setData(list)
    }

    fun cloudRename(request_id: String, title: String, fileEntity: FileEntity) {
        // The third argument is PingyinUtil.getFullSpell of the title, upper-cased. Only on
        // success does the view receive the new title and the same FileEntity.
        apiServer?.cloudRename(request_id, title, PingyinUtil.getFullSpell(title).toUpperCase())?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : BaseObserver<BaseModel<Map<String, String>>>() {
            override fun onSuccess(t: BaseModel<Map<String, String>>) {
                mView?.renameSuccessed(title, fileEntity)
            }

            override fun onError(msg: String?) {
            }
        })
    }

    fun cloudDel(list: List<String>) {
        // Ids go under the "request_ids" key, and success only notifies the view, leaving deletion
        // of stored entities to remove.
        val map = hashMapOf<String, List<String>>("request_ids" to list)
        apiServer?.cloudDel(map)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : BaseObserver<BaseModel<Map<String, String>>>() {
            override fun onSuccess(t: BaseModel<Map<String, String>>) {
                mView?.cloudDelSuccessed()
            }

            override fun onError(msg: String?) {

            }
        })
    }

    fun remove(data: MutableList<FileEntity>) {
        ObjectBox.remove(FileEntity::class.java,data)
    }
}
