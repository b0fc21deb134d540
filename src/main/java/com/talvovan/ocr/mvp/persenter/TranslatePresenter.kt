/*
 * Sends an image or a piece of text to the translation API, with the request running on the IO
 * scheduler and the result handled on the Android main thread. Both methods follow the same path:
 * build the request and subscribe with a BaseObserver. On success they pass t.data?.ocr to the
 * view, and on error they call requestFiled and then show a toast.
 */
package com.talvovan.ocr.mvp.persenter

import com.talvovan.base.utils.showToast
import com.talvovan.ocr.entity.TranslateResp
import com.talvovan.ocr.http.ApiRetrofit
import com.talvovan.ocr.http.BaseObserver
import com.talvovan.ocr.mvp.persenter.impl.TranslatePresenterImpl
import com.talvovan.ocr.mvp.view.TranslateView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class TranslatePresenter(
    val view: TranslateView
) : TranslatePresenterImpl {

    private val Tag = "TranslatePresenter"

    /**
     * Uploads the image as a multipart form part named file, using the file's own name and the
     * image/png media type. If apiService.imageTranslate returns null, the safe calls skip the
     * whole chain and the view gets no callback.
     */
    override fun imageTranslate(file: File) {
        val builder = MultipartBody.Builder()
        val body = RequestBody.create("image/png".toMediaTypeOrNull(), file)
        builder.addFormDataPart("file", file.name, body)
        builder.setType(MultipartBody.FORM)

        ApiRetrofit.apiService.imageTranslate(builder.build())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : BaseObserver<TranslateResp>(){
                override fun onSuccess(t: TranslateResp) {
                    view.setImageTranslate(t.data?.ocr)
                }

                // When the error message is null, the toast falls back to the fixed failure text.
                // requestFiled runs before the toast.
                override fun onError(msg: String?) {
                    view.requestFiled()
                    showToast(msg?:"翻译失败")
                }
            })
    }

    /**
     * The text and both language codes go to the API as a map keyed sourceText, source and target.
     * The view may receive null when the response has no data or ocr.
     */
    override fun textTranslate(content: String, sourceLanguage: String, targetLanguage: String) {
        val record = hashMapOf(
            Pair("sourceText",content),
            Pair("target",targetLanguage),
            Pair("source",sourceLanguage)
        )
        ApiRetrofit.apiService.textTranslate(record)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : BaseObserver<TranslateResp>(){
                override fun onSuccess(t: TranslateResp) {
                    view.setTextTranslate(t.data?.ocr)
                }

                override fun onError(msg: String?) {
                    view.requestFiled()
                    showToast(msg?:"翻译失败")
                }
            })
    }


}
