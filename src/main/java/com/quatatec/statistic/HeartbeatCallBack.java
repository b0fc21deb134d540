/*
 * Heartbeat listener base with do-nothing start and stop hooks, so subclasses override only what
 * they need.
 */
package com.quatatec.statistic;

import org.json.JSONObject;

public abstract class HeartbeatCallBack {

    /**
     * 心跳响应回调
     */
    public void onHeartbeatStart(JSONObject params) {}

    /**
     * 停止心跳停止回调
     */
    public void onHeartbeatStop() {}

}
