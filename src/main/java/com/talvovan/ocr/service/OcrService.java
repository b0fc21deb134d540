package com.talvovan.ocr.service;

import android.annotation.SuppressLint;
import android.content.Context;

import com.talvovan.base.utils.PushHelper;
import com.talvovan.ocr.db.ObjectBox;
import com.talvovan.superocr.utils.ChannelUtil;
import com.talvovan.superocr.utils.NiuShuImeiUploadUtils;
import com.umeng.commonsdk.UMConfigure;

/**
 * The recognition module's session: the server base URL, the app context, the login token, the
 * user id and the VIP state, and the start of the store and of the push and Umeng SDKs.
 */
public class OcrService {

    public static String baseUrl = "";
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static String token = "";
    public static String userId = "";
    public static boolean vip;

    public static void setupDefaultConfig() {
        token = "";
        userId = "";
        vip = false;
    }

    /** Keeps the context and the server's base URL, and opens the ObjectBox store. */
    public static void init(Context appContext, String url, String device) {
        context = appContext.getApplicationContext();
        baseUrl = url;
        ObjectBox.INSTANCE.init(context);
    }

    public static void initNS() {
        NiuShuImeiUploadUtils.initNiuShu(context);
    }

    public static void initPushSDK() {
        PushHelper.INSTANCE.preInit(context);
        PushHelper.INSTANCE.init(context);
    }

    public static void initUmeng() {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY_RELEASE", ChannelUtil.getChannel(context),
                UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void setToken(String value) {
        token = value;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public static void setVip(boolean value) {
        vip = value;
    }

    public static boolean isVip() {
        return vip;
    }
}
