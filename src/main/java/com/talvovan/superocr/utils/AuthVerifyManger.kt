/*
 * Wraps the UMVerify one-key login SDK as a process-wide singleton bound to the application
 * context. init must run first: umVerifyHelper is lateinit, and both accelerateLoginPage and
 * tokenResultListener's failure branch dereference it, so any earlier call throws
 * UninitializedPropertyAccessException. init registers tokenResultListener with the helper, sets
 * the SDK key, enables SDK logging only in debug builds and starts an environment check.
 * accelerateLoginPage then prefetches the login page, and a successful prefetch records
 * "isFirstOneKey" in SpHelper.
 */
package com.talvovan.superocr.utils

import android.content.Context

import com.talvovan.base.BaseApplication
import com.talvovan.base.BuildConfig
import com.talvovan.base.utils.SpHelper
import com.orhanobut.logger.Logger
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMAuthUIControlClickListener
import com.umeng.umverify.listener.UMPreLoginResultListener
import com.umeng.umverify.listener.UMTokenResultListener

object AuthVerifyManger {
    private const val key =
        "YOUR_UMVERIFY_AUTH_SDK_INFO"

    private val appContext: Context
        get() = BaseApplication.context

    private lateinit var umVerifyHelper: UMVerifyHelper

    /**
     * 环境预取号
     */
    private val preTokenResultListener = object : UMPreLoginResultListener {
        override fun onTokenSuccess(s: String?) {
            // The flag is written as true on every successful prefetch, not only the first one.
            SpHelper.put("isFirstOneKey", true)
            s?.let { Logger.e(it) }
        }

        override fun onTokenFailed(s: String?, s1: String?) {
            s?.let { Logger.e(it) }
        }
    }

    private val tokenResultListener = object : UMTokenResultListener {
        override fun onTokenSuccess(s: String?) {
        }

        override fun onTokenFailed(s: String?) {
            // Hides the SDK's login loading indicator when a token request fails, so the UI is not
            // left spinning.
            umVerifyHelper.hideLoginLoading()
        }
    }

    private val uiClickListener =UMAuthUIControlClickListener { p0, p1, p2 -> }


    fun init() {
        // The listener given to getInstance receives this helper's token results, which is why
        // tokenResultListener is not registered anywhere else.
        umVerifyHelper = UMVerifyHelper.getInstance(appContext, tokenResultListener)
        //SDK用户信息配置
        umVerifyHelper.setAuthSDKInfo(key)
        //SDK日志仅在调试版开启
        umVerifyHelper.setLoggerEnable(BuildConfig.DEBUG)
        //检测当前环境是否支持校验
        umVerifyHelper.checkEnvAvailable(2)
        umVerifyHelper.setUIClickListener(uiClickListener)
    }

    /**
     * 环境预取号
     */
    fun accelerateLoginPage() {
        // 5000 is the timeout passed to the SDK; the outcome goes to preTokenResultListener, not
        // to tokenResultListener.
        umVerifyHelper.accelerateLoginPage(5000, preTokenResultListener)
    }
}
