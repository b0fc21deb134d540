/*
 * Keeps the activity, its application context and the UMVerifyHelper for auth-page subclasses.
 * release() detaches the helper's listeners and its registered view and XML configs. onResume does
 * nothing, and the companion init always returns a FullPortConfig.
 */
package com.talvovan.superocr.login.umeng

import android.app.Activity
import android.content.Context

import com.umeng.umverify.UMVerifyHelper

abstract class BaseUIConfig(activity: Activity, helper: UMVerifyHelper) : AuthPageConfig {

    private var mActivity: Activity? = null
    private var mAuthHelper: UMVerifyHelper? = null
    private var mContext: Context? = null

    init {
        mActivity = activity
        mContext = activity.applicationContext
        mAuthHelper = helper
    }

    override fun onResume() {

    }

    /**
     * 销毁时移除授权相关的监听器和配置
     */
    override fun release() {
        // mAuthHelper is assigned only in init, from a non-null parameter, so these !! calls hold
        // while that stays true.
        mAuthHelper!!.setAuthListener(null)
        mAuthHelper!!.setUIClickListener(null)
        mAuthHelper!!.removeAuthRegisterViewConfig()
        mAuthHelper!!.removeAuthRegisterXmlConfig()
    }

    companion object {
        fun init(activity: Activity, helper: UMVerifyHelper): FullPortConfig {
            return FullPortConfig(activity, helper)
        }
    }
}
