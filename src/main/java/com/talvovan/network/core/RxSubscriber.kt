/*
 * Acts as a base observer for RxJava requests, tying a loading dialog and error reporting to an
 * activity. onStart checks the network and shows the dialog. onNext hands the value to the
 * subclass's onSuccess. onError maps the exception to a message and code, toasts it and passes it
 * to onFailure. onComplete closes the dialog, and each of these paths calls it. When the activity
 * is a LifecycleOwner, the subscription is cancelled when that activity is destroyed.
 */
package com.talvovan.network.core

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.JsonParseException
import com.talvovan.base.utils.showToast
import com.talvovan.network.exception.ServerException
import com.talvovan.network.utils.NetworkUtils
import io.reactivex.observers.DefaultObserver
import org.json.JSONException
import retrofit2.HttpException
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

abstract class RxSubscriber<T> : DefaultObserver<T>, FailureCallback {

    /**
     * Read by the alive check; once the activity is collected it yields null, which counts as not
     * alive.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var isShowDialog: Boolean=true
    var activity: Activity? = null

    constructor(activity: Activity?) : super() {
        this.activity = activity
        activityRef = WeakReference<Activity>(this.activity)

        // Only a LifecycleOwner activity gets auto-cancel; a null or plain activity keeps the
        // subscription until it ends.
        if (this.activity is LifecycleOwner) {
            val lifecycleOwner = this.activity as LifecycleOwner

            lifecycleOwner.lifecycle.addObserver(
                object : LifecycleObserver {

                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    fun onDestroy(activity: LifecycleOwner) {
                        // Disposes the upstream subscription, then the observer unregisters
                        // itself.
                        cancel()
                        activity.lifecycle.removeObserver(this)
                    }
                }
            )
        }
    }

    //控制是否显示Dialog
    constructor(activity: Activity, isShowDialog: Boolean) : this(activity) {
        this.isShowDialog = isShowDialog
    }

    override fun onStart() {
        super.onStart()
        // 此处校验网络状况
        if (!NetworkUtils.isNetworkAvailable()) {
            onComplete(); //不走OnError的Complete只能手动调用
            onNoNetWork()
            // Drops the request; onFailure then gets code -1, and the return skips showing the
            // loading dialog.
            cancel()
            showToast("网络连接错误，请检查网络")
            onFailure("网络连接错误，请检查网络", -1)
            return
        }
        tryShowLoading()
    }

    override fun onComplete() {
        if (LoadingDialog.isShow()) {
            LoadingDialog.cancelDialogForLoading()
        }

    }

    private fun tryShowLoading() {
        // Skipped when the dialog is disabled or one is already showing, so overlapping requests
        // show a single dialog.
        if (isShowDialog && !LoadingDialog.isShow()) {
            if (activityIsDestroy()) {
                LoadingDialog.showDialogForLoading(activity)
            }
        }
    }

    // 页面仍存活（未销毁且未结束）时返回 true
    private fun activityIsDestroy(): Boolean {
        // A null activity or a collected reference takes the let branch and returns false, so no
        // dialog is shown.
        activityRef?.get()?.let {
            var status = false
            if (!it.isDestroyed && !it.isFinishing)
                status = true
            return status
        } ?: let {
            return false
        }
    }

    protected fun showProgress() {

    }

    /**
     * Called once per emitted value from onNext, before the dialog is closed.
     */
    abstract fun onSuccess(t: T)

    protected fun onNoNetWork() {}

    override fun onError(e: Throwable) {
        // These defaults apply to any exception not matched below; for example, an
        // IllegalStateException toasts the timeout message with code -1.
        var err_code = -1;
        var err_msg = "请求超时，请稍后重试";
        if (e is UnknownHostException) {
            err_msg = "没有网络";
        } else if (e is HttpException) {
            err_msg = "网络连接错误，请检查网络";
        } else if (e is SocketTimeoutException) {
            err_msg = "网络连接超时";
        } else if (e is JsonParseException || e is JSONException) {
            err_msg = "解析错误";
        } else if (e is ConnectException) {
            err_msg = "网络连接失败";
        } else if (e is ServerException) {
            // Only ServerException passes its own message and code through; every other type keeps
            // -1.
            err_msg = e.message
            err_code = e.code;
        }
        showToast(err_msg)
        onFailure(err_msg, err_code)
        // Closes the loading dialog, because RxJava does not call onComplete after onError.
        onComplete()
    }

    override fun onNext(t: T) {

        // Closes the dialog after the first value; when RxJava later calls onComplete again, it
        // only acts if a dialog is showing.
        onSuccess(t)
        onComplete()
    }

}
