/*
 * Static entry point for the analytics SDK: every method forwards its arguments to DataManager, so
 * callers never hold that object themselves. init hands the context and the Configuration to
 * DataManager.init, and all other methods go through DataManager.getInstance(). Several wrappers
 * reorder arguments on the way, taking content before page but passing page first. The
 * risk-control methods also add the RISK_CONTROL event type and, in two of them, a source tag.
 */
package com.quatatec.statistic;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public class NiuDataAPI {
    public static void init(Context context, Configuration configuration) {
        DataManager.init(context, configuration);
    }

    public static void setChannel(String channel) {
        DataManager.getInstance().setChannel(channel);
    }

    /**
     * Arguments are swapped here, so DataManager receives pageName first and then elementContent.
     * For example, trackClick("Buy", "Cart") arrives as ("Cart", "Buy").
     */
    public static void trackClick(String elementContent, String pageName) {
        DataManager.getInstance().trackClick(pageName, elementContent);
    }

    public static void trackClick(String elementContent, String pageName, JSONObject properties) {
        DataManager.getInstance().trackClick(pageName, elementContent, properties);
    }

    /**
     * Same swap as trackClick: page is passed before content.
     */
    public static void trackEvent(String content, String page) {
        DataManager.getInstance().trackEvent(page, content);
    }

    public static void trackEvent(String elementContent, String page, JSONObject properties) {
        DataManager.getInstance().trackEvent(page, elementContent, properties);
    }

    /**
     * Unlike trackClick and trackEvent, the arguments are passed through in the order received.
     */
    public static void trackCustomEvent(EventType eventType, String elementContent,
                                        String elementTarget, JSONObject properties) {
        DataManager.getInstance().trackCustomEvent(eventType, elementContent, elementTarget, properties);
    }

    public static void trackCustomEvent(EventType eventType, String elementContent, String elementTarget) {
        DataManager.getInstance().trackCustomEvent(eventType, elementContent, elementTarget);
    }

    public static void onPageStart(String pageName, String pageTitle) {
        DataManager.getInstance().onPageStart(pageName, pageTitle);
    }

    public static void onPageEnd(String pageName, String pageTitle) {
        DataManager.getInstance().onPageEnd(pageName, pageTitle);
    }

    public static void onPageEnd(String pageName, String pageTitle, JSONObject properties) {
        DataManager.getInstance().onPageEnd(pageName, pageTitle, properties);
    }

    public static void phone(String phone) {
        DataManager.getInstance().phone(phone);
    }

    public static void setUserId(String userId) {
        DataManager.getInstance().setUserId(userId);
    }

    public static void setUserInfo(String key, String value) {
        DataManager.getInstance().setUserInfo(key, value);
    }

    public static void logout() {
        DataManager.getInstance().logout();
    }

    public static void addEventParam(String key, String value) {
        DataManager.getInstance().addEventParam(key, value);
    }

    public static void addEventParam(JSONObject eventParam) {
        DataManager.getInstance().addEventParam(eventParam);
    }

    public static void setIMEI(String IMEI) {
        DataManager.getInstance().setIMEI(IMEI);
    }

    /**
     * Returns whatever DataManager reports, with no caching at this layer.
     */
    public static String getUUID() {
        return DataManager.getInstance().getUUID();
    }

    public static void setOaid(String oaid) {
        DataManager.getInstance().setOaid(oaid);
    }

    public static String getOaid() {
        return DataManager.getInstance().getOaid();
    }

    /**
     * 设置数据是否过滤
     */
    public static void setBlackActivitylists(List<Class> blackActivities) {
        // The list is passed on as is; how the listed classes are handled is decided by
        // DataManager.
        DataManager.getInstance().setBlackActivitylists(blackActivities);
    }

    /**
     * 风控事件
     */
    public static void trackFKEvent(String content, String page) {
        // This overload passes no properties and no source tag. The other two pass "android" or
        // "h5", so the three calls reach different DataManager overloads.
        DataManager.getInstance().trackFKEvent(EventType.RISK_CONTROL, page, content);
    }

    /**
     * 风控事件
     */
    public static void trackFKEvent(String content, String page, JSONObject properties) {
        DataManager.getInstance().trackFKEvent(EventType.RISK_CONTROL, page, content, properties, "android");
    }

    /**
     * H5 风控事件
     */
    public static void trackH5FKEvent(String content, String page, JSONObject properties) {
        // Differs from the three-argument trackFKEvent only in passing the source tag "h5" instead
        // of "android".
        DataManager.getInstance().trackFKEvent(EventType.RISK_CONTROL, page, content, properties, "h5");
    }

    /**
     * 设置事件 的回调
     */
    public static void setTrackEventCallback(NiuDataTrackEventCallBack callBack) {
        DataManager.getInstance().setTrackEventCallback(callBack);
    }

    /**
     * 设置心跳的回调
     */
    public static void setHeartbeatCallback(HeartbeatCallBack callback) {
        DataManager.getInstance().setHeartbeatCallback(callback);
    }
    /**
     * 设置位置信息
     */
    public static void setGPSLocation(double longitude, double latitude) {
        // Longitude comes before latitude, both in this signature and in the forwarded call.
        DataManager.getInstance().setGPSLocation(longitude, latitude);
    }
}
