/*
 * Runs the two steps of confirming the old phone number for GetCodeActivity: getCode asks the
 * server to send a code to the old number, and verificationOldMobile checks the code the user
 * entered. Each call builds a UserService against Constants.BASE_URL, subscribes on the io
 * scheduler and handles the result on the main thread. It then reports success to mView or shows a
 * toast.
 */
package com.talvovan.superocr.mine.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.showToast
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.GetCodeActivity
import com.talvovan.superocr.mine.entity.OldEntity
import com.talvovan.superocr.mine.entity.VerificationEntity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GetCodePresenter(val activity: GetCodeActivity) : BasePresenter<GetCodeActivity>() {

    /**
     * 发送旧手机验证码
     */
    fun getCode() {
        val url = Constants.BASE_URL

        // A new service is created on every call rather than kept in a field.
        val oldMobileCode = HttpHelper.create(UserService::class.java, url).getOldMobileCode()

        oldMobileCode?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : RxSubscriber<OldEntity>(activity) {
            override fun onSuccess(t: OldEntity) {
                // Success is decided by the data.success flag, not a response code; a false flag
                // shows the server message or a fallback text.
                if (t.data.success) {
                    mView?.getCodeSuccess()
                } else {
                    showToast(t.msg ?: "获取验证码失败")
                }
            }

            // Request failures show the given message, or a fallback when it is null.
            override fun onFailure(msg: String?, code: Int) {
                showToast(msg ?: "获取验证码失败")
            }

        })
    }

    /**
     * 验证旧手机发送的验证码
     */
    fun verificationOldMobile(code: String) {
        val url = Constants.BASE_URL

        val verificationOldMobile = HttpHelper.create(UserService::class.java, url).verificationOldMobile(code)

        verificationOldMobile?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : RxSubscriber<VerificationEntity>(activity) {
            override fun onSuccess(t: VerificationEntity) {
                // Here a code of 0 marks success, and the returned sessionId is handed to the
                // view.
                if (t.code == 0) {
                    mView?.verificationSuccess(t.data.sessionId)
                } else {
                    showToast(t.msg)
                }
            }

            override fun onFailure(msg: String?, code: Int) {
                showToast(msg ?: "验证失败")
            }

        })
    }
}
