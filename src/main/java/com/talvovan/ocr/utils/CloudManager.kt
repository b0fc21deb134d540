/*
 * Uploads locally stored scan records (FileEntity) to the cloud and tracks progress in isCloud,
 * which goes to 1 when an upload starts and to 2 after the sync succeeds, each change saved to
 * ObjectBox and posted as a sticky event. cloudOne drives one record: images without a server id
 * are compressed and sent through uploadFile, and UploadFileSuccessed writes the returned id and
 * path back. Once every image is accounted for, cloudSync sends the record's metadata and
 * CloudSyncSuccessed marks it done. The auto variants check login, VIP and network preferences
 * first, cloudMore runs records on the thread pool, and bindUserId attaches the logged-in user to
 * local records.
 */
package com.talvovan.ocr.utils

import android.content.Context
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.base.utils.NetStateUtils
import com.talvovan.base.utils.SpHelper
import com.talvovan.network.utils.NetworkUtils
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.BaseModel
import com.talvovan.ocr.entity.CloudFileEntity
import com.talvovan.ocr.entity.CloudFileResp
import com.talvovan.ocr.http.ApiRetrofit
import com.talvovan.ocr.http.BaseObserver
import com.talvovan.ocr.utils.spm.spmLogin
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

object CloudManager {

    /**
     * isCloud is set to 1 before any network work, so a later auto pass with isFirst false skips
     * this record. A record with no image URLs and actionType 1 goes straight to sync. Otherwise
     * count tracks finished images: already-uploaded ones (imageId != 0) count at once, and others
     * count when their upload succeeds. Whichever step makes count equal the list size picks the
     * cover and calls cloudSync. For example, with three images of which two are already uploaded,
     * count reaches 2 in the loop and the sync fires from the third upload's callback.
     */
    fun cloudOne(context: Context, fileEntity: FileEntity) {
        fileEntity.isCloud = 1
        ObjectBox.save(FileEntity::class.java, fileEntity)
        EventBusUtils.postSticky(EventMessage(EventKey.KEY_CLOUDING, fileEntity.requestId))
        var count = 0
        if (fileEntity.imageUrls.isEmpty() && fileEntity.actionType == 1) {
            cloudSync(fileEntity, object : CloudSyncCallBack {
                override fun success() {
                    CloudSyncSuccessed(context, fileEntity)
                }
            })
        } else {
            // If httpImage is null or empty, nothing more happens and the record stays at isCloud
            // 1.
            fileEntity.httpImage?.let {
                for (i in 0 until it.size) {
                    if (it[i].imageId != 0) {
                        it[i].isDelete
                        count++
                        if (count == it.size) run {
                            // The first image not marked deleted becomes the record's cover id and
                            // path; if every image is deleted, the previous values are kept.
                            for (j in 0 until it.size) {
                                if (!it[j].isDelete) {
                                    fileEntity.httpImageId = it[j].imageId
                                    fileEntity.httpImagePath = it[j].imagePath
                                    break
                                }
                            }
                            cloudSync(fileEntity, object : CloudSyncCallBack {
                                override fun success() {
                                    CloudSyncSuccessed(context, fileEntity)
                                }
                            })
                        }
                    } else {
                        // Upload callbacks arrive on the main thread. An upload that fails never
                        // calls success, so count stays below the list size and the sync is not
                        // started.
                        uploadFile(context, File(it[i].filePath), object : FileUploadCallBack {
                            override fun success(t: CloudFileResp) {
                                // Slot i gets its server id and path before counting, so the cover
                                // chosen below sees this image's new values.
                                UploadFileSuccessed(t, i, fileEntity)
                                count++
                                if (count == it.size) run {
                                    for (j in 0 until it.size) {
                                        if (!it[j].isDelete) {
                                            fileEntity.httpImageId = it[j].imageId
                                            fileEntity.httpImagePath = it[j].imagePath
                                            break
                                        }
                                    }
                                    cloudSync(fileEntity, object : CloudSyncCallBack {
                                        override fun success() {
                                            CloudSyncSuccessed(context, fileEntity)
                                        }
                                    })
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Final step for a record: marks it 2 and posts KEY_CLOUDED, matching the KEY_CLOUDING event
     * posted when it started.
     */
    fun CloudSyncSuccessed(context: Context, fileEntity: FileEntity) {
        fileEntity.isCloud = 2
        ObjectBox.save(FileEntity::class.java, fileEntity)
        EventBusUtils.postSticky(EventMessage(EventKey.KEY_CLOUDED, fileEntity.requestId))
    }

    /**
     * Does nothing if the response has no data or the record has no image list. An index inside
     * the list updates that image in place, and an index past the end appends a new HttpImage. The
     * image row is saved before its owning FileEntity, so both stored copies carry the server id
     * and path.
     */
    fun UploadFileSuccessed(t: CloudFileResp, i: Int, fileEntity: FileEntity) {
        t.data?.let {
            val httpImage = fileEntity.httpImage
            if (httpImage != null) {
                if (i < httpImage.size) {
                    httpImage[i].imageId = it.id
                    httpImage[i].imagePath = it.path
                    ObjectBox.save(HttpImage::class.java, httpImage[i])
                } else {
                    val image = HttpImage.create(it.id, it.path)
                    ObjectBox.save(HttpImage::class.java, image)
                    httpImage.add(image)
                }
                ObjectBox.save(FileEntity::class.java, fileEntity)
            }
        }
    }

    /**
     * Starts one cloudOne per record on ThreadPoolUtil without waiting, so records upload
     * concurrently and finish in no fixed order.
     */
    fun cloudMore(context: Context, fileEntitys: ArrayList<FileEntity>) {
        for (i in fileEntitys.indices) {
            val runnable = Runnable { cloudOne(context, fileEntitys[i]) }
            ThreadPoolUtil.execute(runnable)
        }
    }

    /**
     * Returns silently unless the user is logged in, is VIP, has automatic upload enabled
     * (cloudAutoWifi, default true) and has a network. On Wi-Fi it uploads; on any other
     * connection it also needs cloudAutoAny, which defaults to false.
     */
    fun autoCloudOne(context: Context, fileEntity: FileEntity) {
        val login_state = SpHelper.get("login_state", false) as Boolean
        if (!login_state) {
            return
        }
        val isVip = SpHelper.get("isVip", false) as Boolean
        if (!isVip) {
            return
        }
        val cloudAutoWifi = SpHelper.get("cloudAutoWifi", true) as Boolean
        if (!cloudAutoWifi) {
            return
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            return
        }
        if (NetStateUtils.isWifiConnected(context)) {
            cloudOne(context, fileEntity)
        } else {
            val cloudAutoAny = SpHelper.get("cloudAutoAny", false) as Boolean
            if (!cloudAutoAny) {
                return
            }
            cloudOne(context, fileEntity)
        }
    }

    fun autoCloudMore(context: Context, fileEntitys: ArrayList<FileEntity>, isFirst: Boolean) {
        val cloudList = ArrayList<FileEntity>()
        // The first pass retries records still at isCloud 1 along with those at 0. Later passes
        // take only 0, so a record left at 1 is not picked up again until a first pass.
        if (isFirst) {
            for (fileEntity in fileEntitys) {
                if (fileEntity.isCloud != 2) {
                    cloudList.add(fileEntity)
                }
            }
        } else {
            for (fileEntity in fileEntitys) {
                if (fileEntity.isCloud == 0) {
                    cloudList.add(fileEntity)
                }
            }
        }
        // Same gates as autoCloudOne, checked after the filtering above, so a failed gate drops
        // the filtered list unused.
        val login_state = SpHelper.get("login_state", false) as Boolean
        if (!login_state) {
            return
        }
        val isVip = SpHelper.get("isVip", false) as Boolean
        if (!isVip) {
            return
        }
        val cloudAutoWifi = SpHelper.get("cloudAutoWifi", true) as Boolean
        if (!cloudAutoWifi) {
            return
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            return
        }
        if (NetStateUtils.isWifiConnected(context)) {
            cloudMore(context, cloudList)
        } else {
            val cloudAutoAny = SpHelper.get("cloudAutoAny", false) as Boolean
            if (!cloudAutoAny) {
                return
            }
            cloudMore(context, cloudList)
        }
    }

    /**
     * Luban compresses the image first, leaving files below the ignoreBy threshold unchanged, and
     * the result is sent as a multipart form part named file with type image/png. The response is
     * observed on the main thread. Compression errors, a null result and request errors all end
     * without calling callback.
     */
    private fun uploadFile(context: Context, file: File, callback: FileUploadCallBack) {
        Luban.with(context).ignoreBy(4096).load(file)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(file: File?) {
                    if (file != null) {
                        val f: File = file
                        val builder = MultipartBody.Builder()
                        val requestBody: RequestBody =
                            RequestBody.create("image/png".toMediaTypeOrNull(), f)
                        builder.addFormDataPart("file", f.name, requestBody)
                        builder.setType(MultipartBody.FORM)
                        ApiRetrofit.apiService
                            .cloudUploadFile(builder.build())
                            .subscribeOn(Schedulers.io())
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe(object : BaseObserver<CloudFileResp>() {
                                override fun onSuccess(t: CloudFileResp) {
                                    callback.success(t)
                                }

                                override fun onError(msg: String?) {}
                            })
                    }
                }

                override fun onError(e: Throwable) {}
            }).launch()
    }

    interface FileUploadCallBack {
        fun success(t: CloudFileResp)
    }

    /**
     * Overload for several files: each upload starts on the thread pool, and the callback receives
     * the file's position in the list so results arriving in any order can be matched.
     */
    private fun uploadFile(
        context: Context, file: ArrayList<File>,
        callback: MoreFileUploadCallBack
    ) {
        for (i in file.indices) {
            val runnable = Runnable {
                uploadFile(context, file[i], object : FileUploadCallBack {
                    override fun success(t: CloudFileResp) {
                        callback.success(t, i)
                    }
                })
            }
            ThreadPoolUtil.execute(runnable)
        }
    }

    interface MoreFileUploadCallBack {
        fun success(t: CloudFileResp, i: Int)
    }

    /**
     * Saves the record locally first, then posts it to the server as a one-element list under
     * resources. Only success reaches callback; on error the caller is never notified.
     */
    fun cloudSync(fileEntity: FileEntity, callback: CloudSyncCallBack) {
        ObjectBox.save(FileEntity::class.java, fileEntity)
        val list = arrayListOf<CloudFileEntity>()
        list.add(CloudFileEntity.createEntity(fileEntity))
        val param = hashMapOf<String, Any>(Pair("resources", list))
        ApiRetrofit.apiService
            ?.cloudSnyc(param)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : BaseObserver<BaseModel<Map<String, String>>>() {
                override fun onSuccess(t: BaseModel<Map<String, String>>) {
                    callback.success()
                }

                override fun onError(msg: String?) {}
            })
    }

    interface CloudSyncCallBack {
        fun success()
    }

    /**
     * Records that already have a userId keep it; only empty ones are assigned and re-saved.
     */
    fun bindUserId(userId: String) {
        spmLogin(userId)
        // 取本地数据，为没有userId的记录绑定当前userId
        val fileEntities = ObjectBox.loadData(FileEntity::class.java)
        for (i in fileEntities.indices) {
            if (EmptyUtil.isEmpty(fileEntities[i].userId)) {
                fileEntities[i].userId = userId
                ObjectBox.save(FileEntity::class.java, fileEntities[i])
            }
        }
    }

}
