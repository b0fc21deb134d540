/*
 * Presenter for the verification-code screen: it asks the server to send a code to a mobile
 * number, then logs in with that number and the code. Both calls build a UserService client on
 * Constants.BASE_URL, run the request on the IO scheduler and deliver the result on the Android
 * main thread through an RxSubscriber tied to the activity. Results reach the screen through mView
 * from BasePresenter, so a result arriving while mView is null is dropped. A failed login records
 * a "signin" analytics event, while a failed code request is only logged.
 */
package com.talvovan.superocr.mine.presenter

import android.util.Log
import com.talvovan.base.mvp.BasePresenter
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.InputCodeActivity
import com.talvovan.superocr.mine.entity.CommonData
import com.talvovan.superocr.mine.entity.LoginDataPhone
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class InputCodePresenter(val activity: InputCodeActivity) :
    BasePresenter<InputCodeActivity>() {
    fun getCode(moblie: String) {
        // Each step is a safe call, so if getCode returns null nothing is subscribed and neither
        // callback runs.
        val call = HttpHelper.create(UserService::class.java, Constants.BASE_URL)
            .getCode(moblie)
        ?.subscribeOn(Schedulers.io())
        ?.observeOn(AndroidSchedulers.mainThread())
        call?.subscribe(object : RxSubscriber<CommonData>(activity) {
            override fun onSuccess(t: CommonData) {
                mView?.onSuccess(t)
                Log.e("OCR", "code" + t?.msg)
            }

            override fun onFailure(msg: String?, code: Int) {
                Log.e("OCR", "code$code")
            }
        })
    }

    fun loginByMobile(moblie: String, code: String, socialUnionId: String) {
        // The map always carries mobile and code; socialUnionId is added only when it is neither
        // empty nor the text "null", so a call with "" or "null" sends just two keys.
        val map = HashMap<String, String>()
        map["mobile"] = moblie
        map["code"] = code
        // a missing id may arrive as the literal text "null"
        if (socialUnionId != "null" && socialUnionId.isNotEmpty()) {
            map["socialUnionId"] = socialUnionId
        }

        val call = HttpHelper.create(UserService::class.java, Constants.BASE_URL)
            .loginByMobile(map)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
        call?.subscribe(object : RxSubscriber<LoginDataPhone>(activity) {
            override fun onSuccess(t: LoginDataPhone) {
                mView?.loginSuccess(t)
                Log.e("OCR", "code" + t?.msg)
            }

            override fun onFailure(msg: String?, code: Int) {
                Log.e("OCR", "code$code")
                // is_success is false and fail_reason is the failure message, or an empty string
                // when the message is null.
                markPoint("signin") {
                    it["login_type"] = "验证码输入页"
                    it["is_success"] = false
                    it["fail_reason"] = msg ?: ""
                }
            }
        })
    }
}
