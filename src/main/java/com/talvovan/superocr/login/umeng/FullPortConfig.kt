/*
 * Builds the portrait auth page and sets it on UMVerifyHelper. configAuthPage first clears any
 * registered XML and view configs. It then picks the screen orientation, adds the install channel
 * to both agreement links, builds one UMAuthUIConfig and hands it to the helper. Releasing
 * listeners and configs is inherited from BaseUIConfig and acts on the same helper.
 */
package com.talvovan.superocr.login.umeng

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build

import com.talvovan.superocr.global.EvnConfig
import com.talvovan.superocr.utils.ChannelUtil
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.view.UMAuthUIConfig

/**
 * 全面屏竖版
 */
class FullPortConfig(val activity: Activity, val helper: UMVerifyHelper) : BaseUIConfig(activity, helper) {
    val TAG = "FullPortConfig"

    override fun configAuthPage() {
        // Clearing first keeps view or XML configs registered by an earlier call from staying
        // attached to this page.
        helper.removeAuthRegisterXmlConfig()
        helper.removeAuthRegisterViewConfig()

        val uiConfig: UMAuthUIConfig
        // Android 8.0 上不固定为传感器竖屏
        var screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        // The test is equality, so only API 26 gets SCREEN_ORIENTATION_BEHIND; API 27 and every
        // other level keep sensor portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
        }
        var channel = ChannelUtil.getChannel(activity)
        // With channel "abc" this gives USER_AGREEMENT + "?channel=abc", which assumes the base
        // link has no query string of its own; the channel is not URL-encoded.
        val userAgreement = EvnConfig.USER_AGREEMENT + "?channel=$channel"
        val privacyAgreement = EvnConfig.PRIVACY_AGREEMENT + "?channel=$channel"
        // The number, slogan and privacy text are placed top-down at offsets 180, 220 and 330,
        // while the switch-account entry is offset from the bottom.
        uiConfig = UMAuthUIConfig.Builder()
                .setStatusBarColor(Color.WHITE)
                .setStatusBarUIFlag(1)
                .setLightColor(true)
                .setNavColor(0) //导航区域背景色
                .setNavText("") //导航区域文字
                .setNavReturnImgPath("ic_icon_close_finish") //导航区域返回按钮图片
                .setNumberColor(Color.BLACK)
                .setNumberSize(25)
                .setNumberLayoutGravity(1)
                .setNumFieldOffsetY(180)


                //设置品牌
                .setSloganTextColor(Color.parseColor("#999999"))
                .setSloganTextSize(10)
                .setSloganOffsetY(220) //设置登录按钮
                .setLogBtnText("一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnTextSize(15)
                .setLogBtnHeight(50)
                .setLogBtnWidth(-1)
                .setLogBtnMarginLeftAndRight(16)
                .setLogBtnBackgroundPath("shape_bg_006fff_radius_12") //登录按钮背景
                //切换账号
                .setSwitchAccTextColor(Color.parseColor("#333333"))
                .setSwitchAccTextSize(12)
                .setSwitchOffsetY_B(20) //隐私协议
                .setPrivacyState(false)
                .setCheckboxHidden(false)
                .setAppPrivacyOne("《用户协议》", userAgreement)
                .setAppPrivacyTwo("《隐私协议》", privacyAgreement)
                .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#333333"))
                .setPrivacyTextSize(12)
                .setPrivacyMargin(16)
                .setPrivacyBefore("登录代表您同意")
                .setPrivacyOffsetY(330)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolGravity(1)
                .setWebSupportedJavascript(true)
                .setWebNavTextSize(12)
                .setPageBackgroundPath("bg_white")
                .setScreenOrientation(screenOrientation)
                .create()
        // The built config has no effect until it is handed to the helper here.
        helper.setAuthUIConfig(uiConfig)

    }


}
