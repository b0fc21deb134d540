/*
 * Uploads a new avatar in two steps. First Luban compresses the chosen file, then the compressed
 * file is posted as a multipart form part named "file" to the uploadAvatar endpoint on
 * Constants.BASE_URL. A loading dialog stays open for the whole sequence, and each way it can end
 * closes it: compression error, null compressed file, upload success and upload error. Only a
 * successful upload reaches the view. The other endings just close the dialog.
 */
package com.talvovan.superocr.mine.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.network.core.HttpHelper
import com.talvovan.ocr.entity.BaseModel
import com.talvovan.ocr.http.BaseObserver
import com.talvovan.network.core.LoadingDialog
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.UpdateAvatarActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class UpdataAvatarPresenter(val activity: UpdateAvatarActivity) : BasePresenter<UpdateAvatarActivity>() {

    fun uploadAvatar(file: File) {
        // The dialog opens before compression and is closed in the upload or compression callbacks below.
        LoadingDialog.showDialogForLoading(activity)
        // Compression does not begin until launch() is called at the end of this chain.
        Luban.with(activity)
            .load(file)
            .setCompressListener(object : OnCompressListener {
                // When the compressed file is null, no upload is made and only the dialog is
                // closed.
                override fun onSuccess(file1: File?) {
                    if (file1 != null) {
                        val builder = MultipartBody.Builder()
                        // The part is always labelled image/png, whatever format the compressed
                        // file has.
                        val requestBody = RequestBody.create("image/png".toMediaTypeOrNull(), file1)
                        builder.addFormDataPart("file", file1.name, requestBody)
                            .setType(MultipartBody.FORM)
                        HttpHelper.create(UserService::class.java, Constants.BASE_URL).uploadAvatar(builder.build())
                            .subscribeOn(Schedulers.io())
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe(object : BaseObserver<BaseModel<Map<String, Any>>>() {
                                override fun onSuccess(t: BaseModel<Map<String, Any>>) {
                                    LoadingDialog.cancelDialogForLoading()
                                    // The view receives the path of the local compressed file. The
                                    // response body t is not read.
                                    mView?.uploadAvatarSuccessed(file1.absolutePath)
                                }

                                override fun onError(msg: String?) {
                                    LoadingDialog.cancelDialogForLoading()
                                }
                            })
                    } else {
                        LoadingDialog.cancelDialogForLoading()
                    }
                }

                override fun onStart() {
                }

                override fun onError(e: Throwable?) {
                    LoadingDialog.cancelDialogForLoading()
                }
            }).launch()
    }
}
