/*
 * Requests a verification code for a mobile number. The UserService call runs on the IO scheduler
 * and results come back on the main thread. A success is passed to the view, while a failure is
 * only logged.
 */
package com.talvovan.superocr.mine.presenter

import android.util.Log

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.BindPhoneActivity
import com.talvovan.superocr.mine.entity.CommonData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindPhonePresenter(val activity: BindPhoneActivity) : BasePresenter<BindPhoneActivity>() {
    /**
     * The number is sent exactly as given, with no format check in this method.
     */
    fun getCode(moblie: String) {
        HttpHelper.create(UserService::class.java,Constants.BASE_URL)
            .getCode(moblie)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxSubscriber<CommonData>(activity) {
                override fun onSuccess(t: CommonData) {
                    // The view gets the whole CommonData, so it can read msg or other fields
                    // itself.
                    mView?.onSuccess(t)
                    Log.e("OCR", "code" + t.msg)
                }

                override fun onFailure(msg: String?, code: Int) {
                    // Only the numeric code is logged; the failure message is dropped and the view
                    // is not told.
                    Log.e("OCR", "code" + code)
                }
            })
    }
}
