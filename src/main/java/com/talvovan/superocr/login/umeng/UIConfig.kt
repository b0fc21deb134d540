/*
 * A standalone auth-page setup that does not implement AuthPageConfig. setUIConfig builds a page
 * with a transparent status bar, a full-screen layout flag, fixed sensor-portrait orientation and
 * agreement links tagged with the install channel, then sets it on the helper. release() removes
 * listeners and registered configs in the same way as BaseUIConfig. Unlike FullPortConfig, it does
 * not clear existing XML or view configs before setting the page, and it has no Android 8.0
 * special case.
 */
package com.talvovan.superocr.login.umeng

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View

import com.talvovan.superocr.global.EvnConfig
import com.talvovan.superocr.utils.ChannelUtil
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.view.UMAuthUIConfig

class UIConfig(val activity: Activity, val helper: UMVerifyHelper) {
    val TAG = "FullPortConfig"

    /**
     * 配置授权页面
     */
    fun setUIConfig() {
        // Both agreement links get "?channel=" plus the channel appended directly, so a base link
        // that already has a query string would end up with a second '?'.
        var channel = ChannelUtil.getChannel(activity)
        val userAgreement = EvnConfig.USER_AGREEMENT + "?channel=$channel"
        val privacyAgreement = EvnConfig.PRIVACY_AGREEMENT + "?channel=$channel"
        Log.e(TAG, "创建布局======================")
        // The privacy block is placed from the bottom at 40, and the login button is centered with
        // Gravity.CENTER rather than given a vertical offset.
        helper.setAuthUIConfig(UMAuthUIConfig.Builder()
                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setLightColor(true)
                //设置登录按钮
                .setLogBtnText("一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnTextSize(16)
                .setLogBtnHeight(50)
                .setLogBtnWidth(-1)
                .setLogBtnMarginLeftAndRight(16)
                .setLogBtnLayoutGravity(Gravity.CENTER)
                .setLogBtnBackgroundPath("shape_bg_006fff_radius_12") //登录按钮背景
                .setLogBtnToastHidden(true)
                .setNumberColor(Color.BLACK)
                .setNumberSize(20)
                .setNumberLayoutGravity(1)
                //切换账号
                .setSwitchAccHidden(true)
                .setSwitchAccText("其他登录方式")
                .setSwitchAccTextColor(Color.parseColor("#666666"))
                .setWebNavTextSize(14) //隐私协议
                .setPrivacyState(true)
                .setAppPrivacyOne("《用户协议》", userAgreement)
                .setAppPrivacyTwo("《隐私协议》", privacyAgreement)
                .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#006FFF"))
                .setPrivacyTextSize(12)
                .setPrivacyMargin(16)
                .setPrivacyBefore("登录代表您同意")
                .setPrivacyOffsetY_B(40)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolGravity(1)
                .setWebNavTextSize(12)
                .setPageBackgroundPath("bg_white")
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                .create())
    }

    /**
     * 销毁时移除授权相关的监听器和配置
     */
    fun release() {
        // After this call the helper has no auth or click listener, and setUIConfig sets none, so
        // callers must register listeners again before reusing the helper.
        helper.setAuthListener(null)
        helper.setUIClickListener(null)
        helper.removeAuthRegisterViewConfig()
        helper.removeAuthRegisterXmlConfig()
    }

}
