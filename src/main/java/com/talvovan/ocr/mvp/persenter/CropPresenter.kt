/*
 * Runs the crop screen's server work: it reads and deducts trial counts, and sends a cropped image
 * for print or handwriting recognition or for Excel or Word conversion. Each image path first runs
 * imageCompress, whose callback builds a multipart body with newBuilder and posts it through
 * apiServer. Requests subscribe on the IO scheduler and deliver on the main thread, where results
 * go to the view's success methods and failures to view.onError. Both the compression listener and
 * the conversion requests toggle the loading indicator, so one call can show and hide it more than
 * once.
 */
package com.talvovan.ocr.mvp.persenter

import android.content.Context

import com.talvovan.ocr.entity.OfficeEntity
import com.talvovan.ocr.entity.TrialTimesEntity
import com.talvovan.ocr.entity.UploadResp
import com.talvovan.ocr.entity.getLanguageType
import com.talvovan.ocr.http.ApiRetrofit
import com.talvovan.ocr.http.BaseObserver
import com.talvovan.ocr.mvp.persenter.impl.CropPresenterImpl
import com.talvovan.ocr.mvp.view.CropView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class CropPresenter(
    private val context: Context,
    val view: CropView
) : CropPresenterImpl {
    /**
     * One service reference used by most requests here; trialDeduction reads
     * ApiRetrofit.apiService again instead of this field.
     */
    val apiServer = ApiRetrofit.apiService
    override fun getTrialTimes(modelType: String) {
        // The call runs on the IO scheduler and its callbacks are switched to the main thread, so
        // the view methods below run on the main thread.
        apiServer.getTrialTimes(modelType).subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : BaseObserver<TrialTimesEntity>() {
                override fun onSuccess(t: TrialTimesEntity) {
                    view.getTrialTimesSuccess(t)
                }

                override fun onError(msg: String?) {
                    view.onError(msg)
                }

            })
    }

    /**
     * Both callbacks are empty, so neither the returned count nor a failure reaches the view.
     */
    override fun trialDeduction(modelType: String) {
        ApiRetrofit.apiService.trialDeduction(modelType)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : BaseObserver<TrialTimesEntity>() {
                override fun onSuccess(t: TrialTimesEntity) {

                }

                override fun onError(msg: String?) {

                }

            })

    }

    /**
     * Print recognition is the only path here with a second form part: a languageType field is
     * added after the image part from newBuilder.
     */
    override fun getPrintIdentify(imageUrl: String, language: String) {
        imageCompress(imageUrl, object : CompressCallback {
            override fun callback(file: File) {
                val builder = newBuilder(file)
                // When getLanguageType yields null, the field is sent as an empty string rather
                // than left out.
                builder.addPart(MultipartBody.Part.createFormData("languageType", getLanguageType(language) ?: ""))
                apiServer.printRecognition(builder.build())
                    .subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : BaseObserver<UploadResp>() {
                        override fun onSuccess(t: UploadResp) {
                            view.getIdentifySuccess(t)
                        }

                        override fun onError(msg: String?) {
                            view.onError(msg)
                        }
                    })
            }

        })
    }

    /**
     * Uses the same compress-then-upload flow as print recognition, but the body carries only the
     * image part.
     */
    override fun getHandwritingIdentity(imageUrl: String) {
        imageCompress(imageUrl, object : CompressCallback {
            override fun callback(file: File) {
                apiServer.handwritingRecognition(newBuilder(file).build())
                    .subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : BaseObserver<UploadResp>() {
                        override fun onSuccess(o: UploadResp) {
                            view.getIdentifySuccess(o)
                        }

                        override fun onError(msg: String?) {
                            view.onError(msg)
                        }
                    })
            }

        })
    }

    override fun conversionExcel(imageUrl: String) {
        imageCompress(imageUrl, object : CompressCallback {
            override fun callback(file: File) {
                // Compression's onSuccess has just hidden the loader, so it is shown again for the
                // upload; both callbacks below hide it.
                view.showLoading()
                apiServer.conversionExcel(newBuilder(file).build())
                    .subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : BaseObserver<OfficeEntity>() {
                        override fun onSuccess(event: OfficeEntity) {
                            view.hideLoading()
                            // A code of 0 counts as success. If data or its ocr field is null, the
                            // loader is hidden but the view gets neither a result nor an error.
                            // Any other code passes the server's msg to view.onError.
                            if (event.code == 0) {
                                event.data?.ocr?.let {
                                    view.conversionOfficeSuccess(it)
                                }
                            }else{
                                view.onError(event.msg)
                            }
                        }

                        override fun onError(msg: String?) {
                            view.onError(msg)
                            view.hideLoading()
                        }
                    })
            }
        })
    }

    /**
     * Matches conversionExcel except for the endpoint and the order of hideLoading and onError on
     * failure.
     */
    override fun conversionWord(imageUrl: String) {
        imageCompress(imageUrl, object : CompressCallback {
            override fun callback(file: File) {
                view.showLoading()
                apiServer.conversionWord(newBuilder(file).build())
                    .subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : BaseObserver<OfficeEntity>() {
                        override fun onSuccess(event: OfficeEntity) {
                            view.hideLoading()
                            if (event.code == 0) {
                                event.data?.ocr?.let {
                                    view.conversionOfficeSuccess(it)
                                }
                            }else{
                                view.onError(event.msg)
                            }
                        }

                        override fun onError(msg: String?) {
                            view.hideLoading()
                            view.onError(msg)
                        }
                    })
            }

        })
    }

    /**
     * 图片压缩
     */
    private fun imageCompress(imageUrl: String, callback: CompressCallback) {
        // Compression starts from the raw path. Luban's listener drives the loader and hands the
        // compressed file to the callback.
        val mFile = File(imageUrl)
        Luban.with(context)
            .load(mFile)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                    view.showLoading()
                }

                override fun onSuccess(file: File?) {
                    view.hideLoading()
                    // A null result ends the flow silently: the loader is gone, the callback is
                    // skipped and no error is shown.
                    if (file != null) {
                        callback.callback(file)
                    }
                }

                override fun onError(e: Throwable?) {
                    view.hideLoading()
                    view.onError(e?.message)
                }

            }).launch()
    }

    /**
     * 压缩后回调
     */
    internal interface CompressCallback {
        /**
         * Called only from the compression listener's onSuccess, with a non-null file.
         */
        fun callback(file: File)
    }

    /**
     * 创建对象
     */
    internal fun newBuilder(file: File): MultipartBody.Builder {
        val builder = MultipartBody.Builder()
        // Every upload is labelled image/png whatever format the compressed file has. The part is
        // named file and carries the file's own name.
        val requestBody = RequestBody.create("image/png".toMediaTypeOrNull(), file)
        builder.addFormDataPart("file", file.name, requestBody)
        // The type is only read at build(), so setting it after adding the part still applies.
        builder.setType(MultipartBody.FORM)
        return builder
    }

}
