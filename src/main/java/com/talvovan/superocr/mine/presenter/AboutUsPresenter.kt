/*
 * Fetches config parameters for the about-us screen. The UserService request runs on the IO
 * scheduler and its result is delivered on the main thread. On success only the inner data field
 * is handed to the view's setConfig, and failures are ignored.
 */
package com.talvovan.superocr.mine.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.AboutUsActivity
import com.talvovan.superocr.mine.entity.ConfigEntity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AboutUsPresenter(val activity: AboutUsActivity) : BasePresenter<AboutUsActivity>() {
    fun getConfigParams() {
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)
            .getConfigParams()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxSubscriber<ConfigEntity>(activity) {
                override fun onSuccess(data: ConfigEntity) {
                    // mView is nullable, so when it is null the fetched config is discarded
                    // without error.
                    mView?.setConfig(data.data)
                }

                // Errors leave the view unchanged: nothing is shown, logged or retried.
                override fun onFailure(msg: String?, code: Int) {
                }
            })
    }
}
