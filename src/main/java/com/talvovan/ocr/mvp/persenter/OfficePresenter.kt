/*
 * Converts an image to an Excel or Word document on the server, and downloads the resulting
 * document so it can be shared. Conversions follow the same chain as in the crop presenter:
 * compress with Luban, wrap the file with newBuilder, post through apiServer on the IO scheduler
 * and handle the reply on the main thread. Here, however, failures are shown as toasts instead of
 * being passed to the view. Sharing reads the document URL from the view, which must be an
 * OfficeActivity, and hands the downloaded path to ShareFileUtils.
 */
package com.talvovan.ocr.mvp.persenter

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.talvovan.base.utils.ShareFileUtils
import com.talvovan.ocr.OfficeActivity
import com.talvovan.ocr.utils.DownloadUtils

import com.talvovan.base.utils.showToast
import com.talvovan.ocr.entity.OfficeEntity
import com.talvovan.ocr.http.ApiRetrofit
import com.talvovan.ocr.http.BaseObserver
import com.talvovan.ocr.mvp.persenter.impl.OfficePresenterImpl
import com.talvovan.ocr.mvp.view.OfficeView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class OfficePresenter(
    private val context: Context,
    val view: OfficeView
) : OfficePresenterImpl {
    val apiServer = ApiRetrofit.apiService

    /** Downloads the document shown and shares the file. */
    fun share(context: Context) {
        // The URL is found only when the view is an OfficeActivity whose intentData carries
        // officeUrl. Any other view, or a missing or empty URL, ends in a toast and no download.
        val url = (view as? OfficeActivity)?.intentData?.officeUrl
        if (url.isNullOrEmpty()) {
            showToast("文件已损坏")
            return
        }
        view.showLoading()
        // DownloadUtils reports a failed download as an empty path.
        DownloadUtils.get()?.download(url, object : DownloadUtils.DownloadCallback {
            override fun callback(path: String) {
                // The callback is posted to the main looper, so hiding the loader, toasting and
                // starting the share all run on the main thread whatever thread the download calls
                // back on.
                Handler(Looper.getMainLooper()).post {
                    view.hideLoading()
                    // The share helper receives the context parameter of share, not the
                    // constructor's context.
                    if (path.isEmpty()) showToast("下载失败") else ShareFileUtils.shareFile(context, path)
                }
            }
        })
    }

    override fun conversionExcel(imageUrl: String) {
        imageCompress(imageUrl, object : CompressCallback {
            override fun callback(file: File) {
                // Shown again because compression's onSuccess has just hidden the loader.
                view.showLoading()
                apiServer.conversionExcel(newBuilder(file).build())
                    .subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : BaseObserver<OfficeEntity>() {
                        override fun onSuccess(event: OfficeEntity) {
                            view.hideLoading()
                            // Code 0 with a null data or ocr hides the loader and shows nothing.
                            // Other codes toast the server's msg.
                            if (event.code == 0) {
                                event.data?.ocr?.let {
                                    view.conversionOfficeSuccess(it)
                                }
                            } else {
                                showToast(event.msg)
                            }
                        }

                        override fun onError(msg: String?) {
                            // A null message becomes an empty toast text.
                            showToast(msg ?: "")
                            view.hideLoading()
                        }
                    })
            }
        })
    }

    /**
     * Same as conversionExcel apart from the endpoint.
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
                            } else {
                                showToast(event.msg)
                            }
                        }

                        override fun onError(msg: String?) {
                            showToast(msg ?: "")
                            view.hideLoading()
                        }
                    })
            }

        })
    }

    /**
     * 创建对象
     */
    internal fun newBuilder(file: File): MultipartBody.Builder {
        val builder = MultipartBody.Builder()
        // The part is always declared image/png, named file, and carries the file's own name.
        val requestBody = RequestBody.create("image/png".toMediaTypeOrNull(), file)
        builder.addFormDataPart("file", file.name, requestBody)
        builder.setType(MultipartBody.FORM)
        return builder
    }


    private fun imageCompress(imageUrl: String, callback: CompressCallback) {
        val mFile = File(imageUrl)
        Luban.with(context)
            .load(mFile)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                    view.showLoading()
                }

                override fun onSuccess(file: File?) {
                    view.hideLoading()
                    // If Luban reports success with no file, the loader is hidden and nothing else
                    // happens.
                    if (file != null) {
                        callback.callback(file)
                    }
                }

                override fun onError(e: Throwable?) {
                    view.hideLoading()
                    // A throwable without a message falls back to a fixed text.
                    showToast(e?.message ?: "图片过大")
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
}
