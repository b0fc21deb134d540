/*
 * Sends the one-key-login token to UserService and turns the reply into a local session or a
 * failure. The request runs on the IO scheduler, and its callbacks come back on the main thread.
 * If the reply code is "0", the user and token fields go to SpHelper and OcrService, the user id
 * goes to CloudManager and the analytics helpers, sign-in and register events are recorded, and
 * the view is told login succeeded. A non-"0" code and a transport failure both record a failed
 * sign-in event and call loginFailed, but only the non-"0" branch also shows the server message as
 * a toast.
 */
package com.talvovan.superocr.login.presenter

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.SpHelper
import com.talvovan.base.utils.showToast
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.ocr.service.OcrService
import com.talvovan.ocr.utils.CloudManager
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.ocr.utils.rangers.settingMarkUserId
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.login.OneKeyLoginActivity
import com.talvovan.superocr.mine.entity.LoginDataPhone
import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The activity passed in is handed to RxSubscriber as its context, while view callbacks go through
 * mView, so they are skipped when no view is attached.
 */
class OneKeyLoginPresenter(val context: OneKeyLoginActivity) : BasePresenter<OneKeyLoginActivity>() {
    fun onKeyLogin(token: String) {
        HttpHelper
                .create(UserService::class.java, Constants.BASE_URL)
                .onKeyLogin(token)
                .subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : RxSubscriber<LoginDataPhone>(context) {
                    override fun onSuccess(result: LoginDataPhone) {
                        // The code is compared as a string, so any value other than exactly "0"
                        // takes the failure branch, including "00" or an empty code.
                        if (result.code == "0") {
                            // Every session value is stored before loginSuccess runs, so whatever
                            // that callback starts can already read them from SpHelper.
                            SpHelper.put("login_state", true)
                            SpHelper.put("token", result.data.token)
                            SpHelper.put("name", result.data.user.name)
                            SpHelper.put("userId", result.data.user.userId)
                            SpHelper.put("isVip", result.data.user.isVip)
                            // expiredAt can be null and is then stored as an empty string, so
                            // SpHelper never receives null for this key.
                            SpHelper.put("expiredAt", result.data.user.expiredAt ?: "")
                            SpHelper.put("avatar", result.data.user.avatar)
                            // OcrService gets the same VIP flag, token and user id as in-memory
                            // state, alongside the persisted copies.
                            OcrService.setVip(result.data.user.isVip)
                            OcrService.setToken(result.data.token)
                            OcrService.setUserId(result.data.user.userId)
                            CloudManager.bindUserId(result.data.user.userId)
                            settingMarkUserId(result.data.user.userId)
                            markPoint("signin") {
                                it.put("user_unique_id", result.data.user.userId)
                                // The sign-in event always records whether the account is new, so
                                // a new user produces this event and then a separate register
                                // event.
                                it.put("is_new_register", result.data.isNewUser)
                                it.put("login_type", "一键登录")
                                it.put("is_success", true)
                            }
                            if(result.data.isNewUser){
                                markPoint("register") {
                                    it.put("user_unique_id", result.data.user.userId)
                                    it.put("login_type", "一键登录")
                                }
                            }
                            mView?.loginSuccess()
                        } else {
                            // Here the server answered but rejected the login, so its code and msg
                            // are logged and msg becomes the fail_reason.
                            Logger.e("code:${result.code}msg:${result.msg}")
                            markPoint("signin") {
                                it.put("login_type", "一键登录")
                                it.put("is_success", false)
                                it.put("fail_reason", result.msg)
                            }
                            mView?.loginFailed()
                            // The toast comes after loginFailed and only on this branch; the
                            // onFailure handler below shows no toast itself.
                            showToast(result.msg)
                        }
                    }

                    // Reached when the request itself fails; msg may be null, in which case
                    // fail_reason is sent as an empty string.
                    override fun onFailure(msg: String?, code: Int) {
                        Logger.e("code:${code}msg:${msg}")
                        markPoint("signin") {
                            it.put("login_type", "一键登录")
                            it.put("is_success", false)
                            it.put("fail_reason", msg ?: "")
                        }
                        mView?.loginFailed()
                    }

                })
    }
}
