/*
 * Runs OCR requests for a crop screen and reports the parsed UploadResp or an error message to
 * CropView. Each recognition call first compresses the image file with Luban, then posts it as
 * multipart form data through ApiServer. Trial-times lookups skip compression. Loading is shown
 * only while compression runs, and the network calls do not toggle it.
 */
package com.talvovan.ocr.mvp

import android.content.Context

import com.talvovan.ocr.apiservice.ApiServer
import com.talvovan.ocr.entity.TrialTimesEntity
import com.talvovan.ocr.entity.UploadResp
import com.talvovan.ocr.entity.getLanguageType
import com.talvovan.ocr.http.ApiRetrofit
import com.talvovan.ocr.http.BaseObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class CropPresenter(
    private val context: Context, private val view: CropView
) : CropPresenterImpl {

    /**
     * When ApiRetrofit.instance is null, apiServer is null and the network step of every method is
     * skipped without any callback.
     */
    private val apiServer: ApiServer? = ApiRetrofit.instance?.apiService

    override fun getTrialTimes(modelType: String) {
        apiServer?.getTrialTimes(modelType)?.subscribeOn(Schedulers.io())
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

    override fun getPrintIdentify(imageUrl: String, language: String) {
        imageCompress(imageUrl, object : CompressCallback {

            override fun callback(file: File) {
                val builder = newBuilder(file)
                // A null or empty result from getLanguageType is sent as an empty languageType
                // form field rather than being omitted.
                var languageType = getLanguageType(language)
                if (languageType.isNullOrEmpty()) {
                    languageType = ""
                }
                builder.addPart(MultipartBody.Part.createFormData("languageType", languageType))
                apiServer?.printRecognition(builder.build())?.subscribeOn(Schedulers.io())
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

    override fun getHandwritingIdentity(imageUrl: String) {
        imageCompress(imageUrl, object : CompressCallback {

            override fun callback(file: File) {
                val builder = newBuilder(file)

                // Unlike the print path, no languageType field is added, so the request carries
                // only the file part.
                apiServer?.handwritingRecognition(builder.build())?.subscribeOn(Schedulers.io())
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

    /**
     * Wraps the file as a part named file, using its own name and the image/png media type
     * whatever the file's format. The caller may add more parts before build().
     */
    fun newBuilder(file: File): MultipartBody.Builder {
        val builder = MultipartBody.Builder()
        val body = RequestBody.create("image/png".toMediaTypeOrNull(), file)
        builder.addFormDataPart("file", file.name, body)
        builder.setType(MultipartBody.FORM)
        return builder
    }

    /**
     * Compression is asynchronous: showLoading fires on start, and hideLoading fires before the
     * callback or the error report.
     */
    private fun imageCompress(imageUrl: String, callback: CompressCallback) {
        val file = File(imageUrl)
        Luban.with(context).load(file).setCompressListener(object : OnCompressListener {

            override fun onStart() {
                view.showLoading()
            }

            override fun onSuccess(file: File?) {
                view.hideLoading()
                // A null compressed file ends the flow with no request and no error reported.
                if (file != null) {
                    callback?.callback(file)
                }
            }

            override fun onError(e: Throwable?) {
                view.hideLoading()
                view.onError(e?.message)
            }
        }).launch()
    }

    private interface CompressCallback {
        fun callback(file: File)
    }
}
