/*
 * Manages the account-linking screen: it reads which third-party accounts are bound, links QQ or
 * WeChat through UMShare social login, unlinks accounts, and checks or performs account
 * cancellation. Every network call builds a UserService with HttpHelper against
 * Constants.BASE_URL, runs it on the io scheduler and delivers the result on the main thread.
 * Results go to the view through mView, or to a toast. Because mView is called with ?., a result
 * that arrives with no view attached is ignored. Linking happens in two steps: authorization gets
 * the user's data from the platform, and only its onComplete calls the private bind.
 */
package com.talvovan.superocr.mine.presenter

import android.app.Activity
import android.util.Log
import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.showToast
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.mine.NumberSettingActivity
import com.talvovan.superocr.mine.entity.NumberEntity
import com.talvovan.superocr.mine.entity.OldEntity
import com.talvovan.superocr.mine.entity.QueryCancel
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NumberSettingPresenter(val activity: NumberSettingActivity) : BasePresenter<NumberSettingActivity>() {

    /**
     * 查询绑定情况
     */
    fun getInfo() {
        // A response code of 0 passes t.data to the view. Any other code shows the server's msg
        // instead.
        HttpHelper.create(UserService::class.java, Constants.BASE_URL).getNumberInfo()
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<NumberEntity>(activity) {
                override fun onSuccess(t: NumberEntity) {
                    if (t.code == 0) {
                        mView?.getInfoSuccess(t.data)
                    } else {
                        showToast(t.msg)
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    // If the failure carries no message, a fixed fallback text is shown.
                    showToast(msg ?: "获取用户信息失败")
                }
            })
    }

    /**
     * 授权
     */
    fun authorization(context: Activity, shareMedia: SHARE_MEDIA) {
        // The share config is set before getPlatformInfo so that the settings apply to this
        // request.
        UMShareAPI.get(context).apply {
            val umShareConfig = UMShareConfig()
            // Asks the platform to authorize the user while it fetches their info.
            umShareConfig.isNeedAuthOnGetUserInfo(true)
            setShareConfig(umShareConfig)
            getPlatformInfo(context, shareMedia, object : UMAuthListener {
                override fun onComplete(platform: SHARE_MEDIA, i: Int, data: MutableMap<String, String>) {
                    // The map values may be missing, and toString() on a missing value gives the
                    // text "null", not a Kotlin null. For example, a response with no "unionid"
                    // key sends uid = "null" to bind.
                    val uid = data["unionid"].toString()
                    val name = data["name"].toString()
                    val iconUrl = data["iconurl"].toString()

                    val keys = data.keys
                    // Writes every key and value the platform returned to the error log.
                    keys.forEach {
                        Log.e("OCR", "key值：$it" + " value值：" + data[it])
                    }
                    // getName() is the platform's lower-case name ("qq"); the enum name is "QQ".
                    val socialType = if (platform.getName() == "qq") {
                        "qq"
                    } else {
                        "wechat"
                    }
                    // These four entries are the form fields the bind endpoint receives.
                    // socialType is "qq" for QQ, and any other platform counts as "wechat".
                    val map = HashMap<String, String>()
                    map["uid"] = uid
                    map["socialType"] = socialType
                    map["name"] = name
                    map["iconurl"] = iconUrl
                    // Only a completed authorization reaches bind. onCancel and onError never send
                    // a request.
                    bind(map)
                }

                override fun onCancel(platform: SHARE_MEDIA, i: Int) {
                    // A cancelled authorization is only logged. The user sees no toast.
                    Log.e("NumberSettingPresenter", "取消${platform.name}绑定")
                }

                override fun onStart(platform: SHARE_MEDIA) {
                }

                override fun onError(platform: SHARE_MEDIA, i: Int, th: Throwable) {
                    // Errors show the enum name, such as QQ, followed by the throwable's message.
                    showToast("${platform.name}${th.message}")
                }
            })
        }
    }

    /**
     *
     * 绑定第三方
     */
    private fun bind(map: HashMap<String, String>) {
        // Binding counts as done only when code is 0 and data.success is true. If code is 0 but
        // success is false, the user gets neither a view callback nor a toast.
        HttpHelper.create(UserService::class.java, Constants.BASE_URL).bind(map)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<OldEntity>(activity) {
                override fun onSuccess(t: OldEntity) {
                    if (t.code == 0) {
                        if (t.data.success) {
                            mView?.bindSuccess()
                        }
                    } else {
                        showToast(t.msg)
                    }

                }

                override fun onFailure(msg: String?, code: Int) {
                    showToast(msg ?: "绑定失败")
                }
            })
    }

    /**
     * 解绑第三方
     */
    fun unbind(type: String) {
        HttpHelper.create(UserService::class.java, Constants.BASE_URL).unbind(type)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<OldEntity>(activity) {
                override fun onSuccess(t: OldEntity) {
                    // Unlike bind, this branch checks only data.success and not the response code.
                    // When success is false, the server's msg is shown.
                    if (t.data.success) {
                        mView?.unbindSuccess()
                    } else {
                        showToast(t.msg)
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    showToast(msg ?: "解绑失败")
                }
            })

    }

    /**
     * 查询注销情况
     */
    fun queryCancel() {
        // A response code of 0 passes t.data to the view. Any other code shows msg.
        HttpHelper.create(UserService::class.java, Constants.BASE_URL).queryUnbind()
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<QueryCancel>(activity) {
                override fun onSuccess(t: QueryCancel) {
                    if (t.code == 0) {
                        mView?.queryCancelSuccess(t.data)
                    } else {
                        showToast(t.msg)
                    }

                }

                override fun onFailure(msg: String?, code: Int) {
                    showToast(msg ?: "注销失败")
                }
            })
    }

    /**
     * 注销账号
     */
    fun cancelNumber() {
        // The success rule matches bind: the view hears of a completed cancellation only when code
        // is 0 and data.success is true.
        HttpHelper.create(UserService::class.java, Constants.BASE_URL).cancelNumber()
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<OldEntity>(activity) {
                override fun onSuccess(t: OldEntity) {
                    if (t.code == 0) {
                        if (t.data.success) {
                            mView?.cancelSuccess()
                        }
                    } else {
                        showToast(t.msg)
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    showToast(msg ?: "注销失败")
                }
            })
    }


}
