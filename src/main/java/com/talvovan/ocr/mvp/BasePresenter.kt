/*
 * Base presenter holding a view reference and an RxJava CompositeDisposable. Subclasses start
 * requests through addDisposable, which subscribes on the io scheduler and delivers on the main
 * thread. detachView clears the view and disposes every tracked subscription.
 */
package com.talvovan.ocr.mvp

import com.talvovan.ocr.apiservice.ApiServer
import com.talvovan.ocr.http.ApiRetrofit
import com.talvovan.ocr.http.BaseObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

open class BasePresenter<V : BaseView>(baseView: V) {
    private var baseView: V? = null
    private var compositeDisposable: CompositeDisposable? = null
    protected var apiServer: ApiServer

    init {
        // Construction throws NullPointerException when ApiRetrofit.instance or its apiService is
        // null.
        apiServer = ApiRetrofit.instance?.apiService ?: throw NullPointerException()
        this.baseView = baseView
    }

    fun getBaseView(): V? {
        return baseView
    }

    fun setBaseView(baseView: V?) {
        this.baseView = baseView
    }

    fun detachView() {
        baseView = null
        removeDisposable()
    }


    fun addDisposable(observable: Observable<Any>, observer: BaseObserver<Any>) {
        // The container is created lazily on the first request.
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer)
        )
    }


    private fun removeDisposable() {
        compositeDisposable?.dispose()
    }
}
