package com.quatatec.statistic;

import org.json.JSONObject;

/**
 * 管理自定义埋点事件
 */
public abstract class NiuDataTrackEventCallBack {

    /**
     * 自定义埋点的回调
     */
    public void onTrackEvent(String eventType, JSONObject properties) {
    }

    /**
     * 事件的回调
     */
    public void onTrackAutoCollectEvent(String eventName, JSONObject properties) {
    }
}
