// Stand-in for ByteDance's AppLog analytics SDK. Analytics is not rebuilt and nothing is sent: events are
// dropped and A/B lookups give the caller's default.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

public class AppLog {
    public static void init(Context context, InitConfig config) {
    }

    public static void start() {
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void setUserUniqueID(String id) {
    }

    public static void setHeaderInfo(HashMap<String, Object> headers) {
    }

    public static void removeHeaderInfo(String key) {
    }

    public static void flush() {
    }

    public static void onEventV3(String event, JSONObject params) {
    }

    public static <T> T getAbConfig(String key, T defaultValue) {
        return defaultValue;
    }
}
