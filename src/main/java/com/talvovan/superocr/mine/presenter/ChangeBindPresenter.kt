/*
 * Drives moving an account to a new mobile number in two calls. getCode requests a verification
 * code tagged "change_new_mobile", then changeMobile submits the caller's form map. Both requests
 * run on the IO scheduler and report on the main thread. Problems appear as toasts, falling back
 * to fixed Chinese text when the server sends no message.
 */
package com.talvovan.superocr.mine.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.showToast
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.ChangeBindActivity
import com.talvovan.superocr.mine.entity.CommonData
import com.talvovan.superocr.mine.entity.OldEntity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class ChangeBindPresenter(val activity: ChangeBindActivity) :
    BasePresenter<ChangeBindActivity>() {
    fun getCode(mobile: String) {
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)
            .getCode(mobile, "change_new_mobile")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxSubscriber<CommonData>(activity) {
                // Success does not update the screen here; the view is never notified.
                override fun onSuccess(t: CommonData) {
                }

                override fun onFailure(msg: String?, code: Int) {
                    showToast(msg ?: "获取验证码失败")
                }

            })
    }

    /**
     * The map is sent unchanged and this method adds no fields, so the caller must put every
     * required field in it.
     */
    fun changeMobile(map: HashMap<String, String>) {
        HttpHelper.create(UserService::class.java, Constants.BASE_URL)
            .changeMobile(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxSubscriber<OldEntity>(activity) {
                override fun onSuccess(t: OldEntity) {
                    // A call that reaches onSuccess can still report data.success false; only true
                    // triggers changeSuccess.
                    if (t.data.success) {
                        mView?.changeSuccess()
                    } else {
                        // msg is nullable, so the fixed fallback text is shown when the server
                        // sends none.
                        showToast(t.msg ?: "换绑手机失败")
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    showToast(msg ?: "换绑手机失败")
                }

            })
    }
}
