/*
 * Presenter for the login screen, with three requests: a verification code for a mobile number, a
 * social login through loginByUmeng, and the model list for this app. Each builds a UserService
 * client, subscribes on the IO scheduler, observes on the main thread and passes the result to the
 * LoginActivity view through mView. The code and social-login calls use Constants.BASE_URL, while
 * getModels uses EvnConfig.YUN_BASE_URL. A failed social login records a "signin" analytics event,
 * and a failed model request still calls showModels, with null.
 */
package com.talvovan.superocr.mine.presenter

import android.content.Context
import android.util.Log
import com.talvovan.base.mvp.BasePresenter
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.global.EvnConfig
import com.talvovan.superocr.mine.LoginActivity
import com.talvovan.superocr.mine.entity.CommonData
import com.talvovan.superocr.mine.entity.LoginDataSocial
import com.talvovan.superocr.mine.entity.ModelBean
import com.talvovan.superocr.utils.getVersion
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class LoginPresenter(val activity: LoginActivity) : BasePresenter<LoginActivity>() {
    fun getCode(moblie: String) {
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

    /**
     * All four values go into the request map with no checks, so an empty argument is still sent
     * as an empty string.
     */
    fun loginByUmeng(uid: String, socialType: String, name: String, iconurl: String) {
        val map = HashMap<String, String>()
        map["uid"] = uid
        map["socialType"] = socialType
        map["name"] = name
        map["iconurl"] = iconurl
        val call = HttpHelper.create(UserService::class.java, Constants.BASE_URL)
            .loginByUmeng(map)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
        call?.subscribe(object : RxSubscriber<LoginDataSocial>(activity) {
            override fun onSuccess(t: LoginDataSocial) {
                mView?.onSuccessByUmeng(t)
                Log.e("OCR", "code" + t?.msg)
            }

            override fun onFailure(msg: String?, code: Int) {
                Log.e("OCR", "code$code")
                // The event name matches the one in InputCodePresenter; only the login_type value
                // differs, so the two screens' failures can be told apart.
                markPoint("signin") {
                    it["login_type"] = "手机号输入页"
                    it["is_success"] = false
                    it["fail_reason"] = msg ?: ""
                }
            }
        })
    }

    fun getModels(context: Context) {
        val appId = "YOUR_APP_ID"
        val appType = "android"
        // The version goes into the query as its string form, together with the fixed app id and
        // the "android" app type.
        val version = getVersion(context)
        val call = HttpHelper.create(UserService::class.java, EvnConfig.YUN_BASE_URL)
            .getModels(appId, appType, version.toString())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
        call?.subscribe(object : RxSubscriber<ModelBean>(activity) {
            override fun onSuccess(t: ModelBean) {
                // Only t.data.result is passed on; the rest of the ModelBean is not used.
                mView?.showModels(t.data.result)
            }

            override fun onFailure(msg: String?, code: Int) {
                // Passing null lets the view handle a failed request through the same callback as
                // a successful one.
                mView?.showModels(null)
            }
        })
    }
}
