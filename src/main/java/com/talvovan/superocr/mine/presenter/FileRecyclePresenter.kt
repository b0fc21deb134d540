/*
 * Builds the recycle-bin list from the local ObjectBox store and drives the cloud trash endpoints
 * for the FileRecycleActivity view. getData makes three passes over all stored FileEntity rows.
 * The first purges rows and cloud images that have been marked deleted for 7 or more days, and it
 * builds extra deleted-only entries for cloud files that still hold some deleted images. The later
 * passes keep only deleted rows owned by the current user and split each row's imgUrl into
 * imageUrls before the list goes to mView. The network methods run on the io scheduler, deliver on
 * the main thread and report back to mView.
 */
package com.talvovan.superocr.mine.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.DateUtils
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.SpHelper
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.apiservice.ApiServer
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.BaseModel
import com.talvovan.ocr.entity.CloudListResp
import com.talvovan.ocr.http.ApiRetrofit
import com.talvovan.ocr.http.BaseObserver
import com.talvovan.network.core.LoadingDialog
import com.talvovan.superocr.mine.FileRecycleActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class FileRecyclePresenter(val activity: FileRecycleActivity) : BasePresenter<FileRecycleActivity>() {

    /**
     * Shared Retrofit service used by getTrashData, trashDel and restoreFile.
     */
    private val apiServer = ApiRetrofit.apiService

    fun getData() {
        // The cast assumes loadData returns an ArrayList; this same list is mutated in place below
        // and is what finally reaches setData.
        val li = ObjectBox.loadData(FileEntity::class.java) as ArrayList<FileEntity>

        //需要从集合中剔除的数据
        val templist: ArrayList<FileEntity> = arrayListOf()
        //需要额外添加到回收站列表中的数据
        val trashList: ArrayList<FileEntity> = arrayListOf()

        // First pass: purge expired rows, prune expired cloud images, build trash copies of live
        // cloud files, and mark non-cloud rows as local.
        li.forEach {
            //需要被清除的垃圾数据 --当文件被设定为删除状态时，删除时间与当前时间相差大于等于7天
            if (it.isDelete) {
                // Both timestamps are divided by 1000 because longToString is fed seconds, then
                // parsed back to dates for dayDiff; an updateDate eight days before now gives 8,
                // so the row is purged, while six days keeps it in the bin.
                val currentTimeStamp = System.currentTimeMillis()
                val current = DateUtils.stringToDate(DateUtils.longToString(currentTimeStamp / 1000))

                val time = DateUtils.stringToDate(DateUtils.longToString(it.updateDate / 1000))

                val dayDiff = DateUtils.dayDiff(time, current)
                if (dayDiff >= 7) {
                    // Purged rows also go into templist so the later removeAll drops them from the
                    // in-memory list, not just from the store.
                    templist.add(it)

                    // The HttpImage rows of a cloud file are removed before the file itself.
                    if (it.actionType == 1) {
                        //若是云服务文件，则需要将HttpImage一并移除
                        it.httpImage?.forEach { http ->
                            ObjectBox.remove(HttpImage::class.java, http)
                        }
                    }

                    ObjectBox.remove(FileEntity::class.java, it)
                }
            }

            //重新梳理存储过程 --当actionType为1时，需要处理该状态的HttpImage
            if (it.actionType == 1) {
                // Deleted cloud files get no trash copy here; only live cloud files with some
                // deleted images can yield an extra entry.
                if (!it.isDelete) {
                    val httpImages = it.httpImage
                    if (httpImages != null) {
                        // Expired images are collected and removed after the loop, since removing
                        // while iterating by index would shift later entries.
                        val deleteList = ArrayList<HttpImage>()
                        for (i in httpImages.indices) {
                            //验证云服务单一文件，若该文件为删除状态，则按过期情况处理
                            if (httpImages[i].isDelete) {
                                val currentTimeStamp = System.currentTimeMillis()
                                val current = DateUtils.stringToDate(DateUtils.longToString(currentTimeStamp / 1000))
                                val time = DateUtils.stringToDate(DateUtils.longToString(httpImages[i].updateTime / 1000))
                                val dayDiff = DateUtils.dayDiff(time, current)
                                // Same 7-day rule as for whole files, applied per image using its
                                // updateTime.
                                if (dayDiff >= 7) {
                                    //滤去需要保存的列表
                                    deleteList.add(httpImages[i])
                                    //只移除该单条数据
                                    ObjectBox.remove(HttpImage::class.java, httpImages[i])
                                }
                            }
                        }
                        //将需要被删除的单独一条数据临时存储到该集合中，在循环外执行删除工作
                        httpImages.removeAll(deleteList)
                        //构建回收站的数据 isDelete == true
                        val deleteFileEntity = FileEntity.create(it.imgUrl, it.fileName, it.actionType, it.secondActionType)
                        // The copy carries the live file's id and requestId but is marked deleted
                        // and not local; it is never saved, so the stored live row stays
                        // unchanged.
                        deleteFileEntity.id = it.id
                        deleteFileEntity.isDelete = true
                        deleteFileEntity.hasLocal = false
                        deleteFileEntity.httpImage = it.httpImage
                        deleteFileEntity.requestId = it.requestId
                        deleteFileEntity.createDate = it.createDate
                        deleteFileEntity.updateDate = it.updateDate

                        //在回收站添加删除和未删除的两种类型的数据 -- 删除的
                        val images = it.httpImage
                        if (images != null) {
                            // deleteData gathers the images that are still live; removing them
                            // leaves only deleted images on the copy.
                            val deleteData = ArrayList<HttpImage>()
                            for (i in images.indices) {
                                if (!images[i].isDelete) {
                                    //滤去需要保存的列表
                                    deleteData.add(images[i])
								}
                            }
                            //在回收站移除未删除的数据，存储删除的数据
                            val apply = deleteFileEntity.httpImage?.apply {
                                removeAll(deleteData)
                            }

                            // A copy left with no deleted images never reaches trashList.
                            if (apply != null && apply.size > 0) {
                                // imgUrl is rebuilt from the deleted images' file paths joined by
                                // ";", skipping empty paths; paths a, b and an empty one give
                                // "a;b;", which splits to [a, b] once the empty piece is dropped.
                                val builder = StringBuffer()
                                for (i in apply.indices) {
                                    if (EmptyUtil.isNotEmpty(apply[i].filePath)) {
                                        if (i == apply.lastIndex) {
                                            builder.append(apply[i].filePath)
                                        } else {
                                            builder.append(apply[i].filePath)
                                            builder.append(";")
                                        }

                                        // imgUrl and imageUrls are reassigned on every non-empty
                                        // path, so the values from the last such path are the ones
                                        // kept.
                                        deleteFileEntity.imgUrl = builder.toString()
                                        val list = deleteFileEntity.imgUrl.split(";").toMutableList()
                                        val deleteUrl: ArrayList<String> = arrayListOf()
                                        list.forEach { url ->
                                            if (EmptyUtil.isEmpty(url)) {
                                                deleteUrl.add(url)
                                            }
                                        }
                                        list.removeAll(deleteUrl)
                                        deleteFileEntity.imageUrls = list
                                    }
                                }
                                //将拼接地址后的fileEntity添加到回收站列表中
                                trashList.add(deleteFileEntity)
                            }
                        }


                    }
                }
            } else {
                //注入操作后直接调用save方法，更新数据库
                it.hasLocal = true
                // Non-cloud rows (actionType other than 1) are flagged local and saved back
                // whether or not they are deleted.
                ObjectBox.save(FileEntity::class.java, it)
            }
        }

        // Trash copies join the list before the ownership filter so they go through the same
        // checks as stored rows.
        li.addAll(trashList)

        //需要删除的和本地多余的数据
        li.forEach {
            // Second pass: non-deleted rows always leave; deleted rows leave only when they carry
            // a userId different from the one stored under "userId", so deleted rows with an empty
            // userId stay.
            if (it.isDelete) {
				//当isDelete状态生效时，判断userId是否存在
                if (EmptyUtil.isNotEmpty(it.userId)) {
                    val userId = SpHelper.get("userId", "") as String
                    if (userId != it.userId) {
                        templist.add(it)
                    }
                }
            } else {
                templist.add(it)
            }
        }
        //将不需要的数据直接从集合中分离去除
        li.removeAll(templist)

        //处理ImageUrl数据
        li.forEach {
            // Third pass: each remaining row with an imgUrl gets imageUrls split on ";" with empty
            // pieces removed; rows with an empty imgUrl keep whatever imageUrls they already had.
            if (EmptyUtil.isNotEmpty(it.imgUrl)) {
                val split = it.imgUrl.split(";").toMutableList()
                val iterator = split.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (EmptyUtil.isEmpty(next)) {
                        iterator.remove()
                    }
                }
                it.imageUrls = split
            }
        }

        // With no attached view the list is still built and the store still changed, but nothing
        // is shown.
        mView?.setData(li)
    }

    /**
     * Returns every stored FileEntity with none of getData's filtering or purging.
     */
    fun getAllData(): ArrayList<FileEntity> {
        return ObjectBox.loadData(FileEntity::class.java) as ArrayList<FileEntity>
    }

    /*
    * 请求回收站列表
    * */
    fun getTrashData(page: Int) {
        // The loading dialog shown here is cancelled only in onComplete below.
        LoadingDialog.showDialogForLoading(activity)
        // Requests one page of the server trash list, 10 items per page, sorted descending by
        // client_update_time.
        apiServer.getTrashList("desc", "client_update_time", page, 10, 10000)
                .subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : BaseObserver<CloudListResp>() {
                    override fun onSuccess(t: CloudListResp) {
                        mView?.getTrashDataSuccess(t)
                    }

                    // Failures are ignored here, and no toast is shown.
                    override fun onError(msg: String?) {

                    }

                    // Dismisses the dialog and tells the view loading has finished, after
                    // onSuccess has already delivered the page.
                    override fun onComplete() {
                        super.onComplete()
                        LoadingDialog.cancelDialogForLoading()
                        mView?.getTrashDataComplete()
                    }

                })
    }

    /*
    * 删除回收站内容
    * */
    fun trashDel(list: List<String>, deleteData: ArrayList<FileEntity>) {
        // The server identifies files by their request ids under the request_ids key.
        val param = hashMapOf("request_ids" to list)
        apiServer.trashDel(param)
                .subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : BaseObserver<BaseModel<Map<String, String>>>() {
                    override fun onSuccess(t: BaseModel<Map<String, String>>) {
                        showToast("文件删除成功")
                        // The view receives the caller's deleteData rather than anything from the
                        // response, so it must describe the same files as list.
                        mView?.trashDelSuccessed(deleteData)
                    }

                    override fun onError(msg: String?) {
                        msg?.let { showToast(it) }

                    }

                })
    }

    /*
    * 恢复已删文件
    * */
    fun restoreFile(list: List<String>, deleteData: ArrayList<FileEntity>) {
        val param = hashMapOf("request_ids" to list)
        apiServer.restoreFile(param)
                .subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : BaseObserver<BaseModel<Map<String, String>>>() {
                    override fun onSuccess(t: BaseModel<Map<String, String>>) {
                        showToast("文件恢复成功")
                        // As with deletion, the view gets the caller's deleteData, not data from
                        // the server.
                        mView?.restoreSuccessed(deleteData)
                    }

                    override fun onError(msg: String?) {
                        msg?.let { showToast(it) }

                    }

                })
    }

    fun remove(data: List<FileEntity>) {
        // Removes the given entities from the local store only; nothing is sent to the server.
        ObjectBox.remove(FileEntity::class.java, data)
    }

}
