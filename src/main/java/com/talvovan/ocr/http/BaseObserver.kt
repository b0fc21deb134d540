/*
 * Routes each emitted response by its business code and turns stream errors into short user-facing
 * messages. All results go to the ObserverCallback methods that subclasses implement.
 */
package com.talvovan.ocr.http

import android.net.ParseException
import com.google.gson.JsonParseException
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.entity.BaseModel
import com.talvovan.ocr.utils.logout
import io.reactivex.observers.DisposableObserver
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import org.json.JSONException
import retrofit2.HttpException

abstract class BaseObserver<T>: DisposableObserver<T>(), ObserverCallback<T> {
    private val PARSE_ERROR = 1001
    private val BAD_NETWORK = 1002
    private val CONNECT_ERROR = 1003
    private val CONNECT_TIMEOUT = 1004
    private val CONNET_LOUGIN_MORE= 10000405
    override fun onNext(t: T) {
        try {
            // The cast expects every item to be a BaseModel. Any other type throws, and the
            // exception text is passed to onError.
            val baseModel = t as BaseModel<T>
            // Code 0 means success. onComplete then runs right after onSuccess, and here it does
            // nothing.
            if (baseModel.code==0){
                onSuccess(t)
                onComplete()
            }else if(baseModel.code==CONNET_LOUGIN_MORE){
                showToast(baseModel.msg)
                logout()
            }
            else {
                onError(baseModel.msg)
            }
        }catch (e:Exception){
            e.printStackTrace()
            onError(e.toString())
        }
    }

    /**
     * Known network and parsing exceptions become fixed messages through onException. Anything
     * else passes its own text to onError(String).
     */
    override fun onError(e: Throwable) {
        if (e is HttpException) {
            onException(BAD_NETWORK)
        } else if (e is ConnectException || e is UnknownHostException) {
            onException(CONNECT_ERROR)
        } else if (e is InterruptedIOException) {
            onException(CONNECT_TIMEOUT)
        } else if (e is JsonParseException || e is JSONException || e is ParseException) {
            onException(PARSE_ERROR)
        } else {
            onError(e.toString())
        }
        onComplete()
    }

    /**
     * A code outside these four constants produces no callback at all.
     */
    private fun onException(unknownError: Int) {
        when (unknownError) {
            CONNECT_ERROR -> onError("网络连接错误，请检查网络")
            CONNECT_TIMEOUT -> onError("连接超时")
            BAD_NETWORK -> onError("网络连接错误，请检查网络")
            PARSE_ERROR -> onError("解析数据失败")
        }
    }


    override fun onComplete() {

    }

}
