/*
 * Fetches the ad for a position from UserService on an IO thread and hands its popup to the
 * callback on the main thread. A response without data and a reported failure both produce
 * result(null), so callers can treat null as "no ad to show".
 */
package com.talvovan.superocr.utils

import android.app.Activity

import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.entity.AdBean
import com.talvovan.superocr.entity.AdEntity
import com.talvovan.superocr.global.Constants

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object AdUtils {


    fun getAd(content: Activity, position: Int, callback: AdCallback) {
        HttpHelper.create(UserService::class.java, Constants.BASE_URL).getAd(position)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object:RxSubscriber<AdEntity>(content){
                override fun onSuccess(t: AdEntity) {
                    if (t?.data != null) {
                        // data can be present while popup is null, so the callback still receives
                        // null in that case.
                        callback.result(t?.data?.popup)
                    } else {
                        callback.result(null)
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    callback.result(null)
                }

            })
    }

    /**
     * result is invoked on the main thread because of observeOn, so implementations may update
     * views directly.
     */
    interface AdCallback {
        fun result(data:AdBean?)
    }
}
