/*
 * Holds the collection SDK's settings as public fields, set through a fluent chain in which each
 * setter returns this, so the calls can be strung together and the result passed to
 * NiuDataAPI.init. No setter validates its input, and values are stored exactly as passed. Common
 * parameters live in one JSONObject that addCommonParam writes into and setCommonParams replaces,
 * so the order of those two calls matters. A few setters derive a field instead of copying it,
 * such as setProductType turning a number into the autoExit flag.
 */
package com.quatatec.statistic;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public final class Configuration {

    public String channel;
    public boolean logEnable = false;
    public boolean timelyReport = false;
    public String serverUrl;
    public String productId;
    public String businessUrl;
    /**
     * Stays 0 until setHeartbeatInterval is called, and no unit or range is enforced here.
     */
    public long heartbeatInterval;
    /**
     * Starts as an empty object, so addCommonParam works without a prior setCommonParams call.
     */
    public JSONObject commonParameters = new JSONObject();
    public boolean heartbeatOpen;
    /**
     * Null until setHeartbeatParams is called, unlike commonParameters, which starts empty.
     */
    public JSONObject heartbeatParams;
    public String heartbeatUrl;
    /**
     * Defaults to DEBUG; the only methods that change it are the deprecated debugOn and debugOff.
     */
    public DebugMode mDebugMode = DebugMode.DEBUG;
    public SSLSocketFactory sslSocketFactory;
    public long rqIpInterval;
    public int heartbeatMode = 0;
    /**
     * 是否 定位 (false 将不获取 设备的定位信息)
     */
    public boolean isAutoLocation = true;
    /**
     * 发送事件的阈值
     */
    public int mSendInterval = 0;

    /**
     * 没有任何Activity时，是否自动退出SDK
     */
    public boolean autoExit = false;

    /**
     * Allowed values for heartbeatMode. The field starts at HEARTBEAT_MODE_NONE (0), and
     * setHeartbeatMode accepts any int without checking it against these three.
     */
    public static final int HEARTBEAT_MODE_NONE = 0;
    public static final int HEARTBEAT_MODE_FOREGROUND = 1;
    public static final int HEARTBEAT_MODE_ALL = 2;

    /**
     * @return 获取心跳模式
     * HEARTBEAT_MODE_NONE 不发心跳
     * HEARTBEAT_MODE_FOREGROUND 只有app在前台时发送心跳
     * HEARTBEAT_MODE_ALL 都会发送心跳
     */
    public int getHeartbeatMode() {
        return heartbeatMode;
    }

    /**
     * 设置心跳模式
     *
     * @param mode HEARTBEAT_MODE_NONE HEARTBEAT_MODE_FOREGROUND HEARTBEAT_MODE_ALL
     * @return Configuration
     */
    public Configuration setHeartbeatMode(int mode) {
        this.heartbeatMode = mode;
        return this;
    }

    /**
     * 配置采集地址
     *
     * @param url url
     * @return Configuration
     */
    public Configuration serverUrl(String url) {
        this.serverUrl = url;
        return this;
    }

    /**
     * 配置业务地址
     *
     * @param url url
     * @return Configuration
     */
    public Configuration businessUrl(String url) {
        this.businessUrl = url;
        return this;
    }

    /**
     * 产品ID
     *
     * @param productId productId
     * @return Configuration
     */
    public Configuration setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    /**
     * 心跳地址
     *
     * @param heartbeatUrl heartbeatUrl
     * @return Configuration
     */
    public Configuration setHeartbeatUrl(String heartbeatUrl) {
        this.heartbeatUrl = heartbeatUrl;
        return this;
    }

    /**
     * 类型为1时开启autoExit
     *
     * @param type type
     * @return Configuration
     */
    public Configuration setProductType(int type) {
        // Only exactly 1 enables autoExit; any other value, for example 0 or 2, clears it, so the
        // last call wins.
        this.autoExit = type == 1;
        return this;
    }

    /**
     * 心跳开关
     *
     * @param isOpen isOpen
     * @return Configuration
     */
    public Configuration setHeartbeatOpen(boolean isOpen) {
        this.heartbeatOpen = isOpen;
        return this;
    }


    /**
     * @param businessNmae businessNmae
     * @param description  description
     * @return Configuration
     */
    public Configuration addCommonParam(String businessNmae, String description) {
        // Any exception from put is swallowed and the chain continues. If setCommonParams(null)
        // ran earlier, put throws a NullPointerException here and the pair is silently dropped.
        try {
            this.commonParameters.put(businessNmae, description);
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * 注册信道
     *
     * @param channel channel
     * @return Configuration
     */
    public Configuration channel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * 心跳频率
     */
    public Configuration setHeartbeatInterval(long interval) {
        this.heartbeatInterval = interval;
        return this;
    }

    /**
     * 心跳携带的参数
     */
    public Configuration setHeartbeatParams(JSONObject params) {
        this.heartbeatParams = params;
        return this;
    }

    /**
     * @param format setCommonParams
     * @return Configuration
     */
    public Configuration setCommonParams(JSONObject format) {
        // Replaces the whole object, discarding pairs added earlier by addCommonParam; pairs added
        // afterwards go into the object passed here.
        this.commonParameters = format;
        return this;
    }

    /**
     * 是否开启日志
     *
     * @return Configuration
     */
    public Configuration logOpen() {
        this.logEnable = true;
        return this;
    }

    /**
     * 是否关闭日志
     *
     * @return Configuration
     */
    public Configuration logClose() {
        this.logEnable = false;
        return this;
    }

    /**
     * 设置是否是及时上报
     *
     * @param timelyReport 是否及时上报
     * @return Configuration
     */
    public Configuration setTimelyReport(boolean timelyReport) {
        this.timelyReport = timelyReport;
        return this;
    }

    /**
     * 设置debug模式
     */
    @Deprecated
    public Configuration debugOn() {
        // Has the same effect as the field's starting value, since mDebugMode already defaults to
        // DEBUG.
        mDebugMode = DebugMode.DEBUG;
        return this;
    }

    /**
     * 关闭debug模式
     */
    @Deprecated
    public Configuration debugOff() {
        mDebugMode = DebugMode.RELEASE;
        return this;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    public String getBusinessUrl() {
        return this.businessUrl;
    }

    public String getHeartbeatUrl() {
        return this.heartbeatUrl;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getProductId() {
        return this.productId;
    }

    public boolean isLogEnable() {
        return this.logEnable;
    }

    public boolean isTimelyReport() {
        return this.timelyReport;
    }

    public long getHeartbeatInterval() {
        return this.heartbeatInterval;
    }

    public JSONObject getHeartbeatParams() {
        return this.heartbeatParams;
    }

    /**
     * Returns the stored object itself, so changes a caller makes to it show up in this
     * configuration.
     */
    public JSONObject getCommonParams() {
        return this.commonParameters;
    }

    public boolean isHeartbeatOpen() {
        return this.heartbeatOpen;
    }

    public Configuration setSSLSocketFactory(SSLSocketFactory factory) {
        this.sslSocketFactory = factory;
        return this;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return this.sslSocketFactory;
    }

    public DebugMode getDebugMode() {
        return this.mDebugMode;
    }

    /**
     * 是否 开启自动定位
     */
    public Configuration setAutoLocation(boolean auto) {
        this.isAutoLocation = auto;
        return this;
    }

    public boolean isAutoLocation() {
        return isAutoLocation;
    }

    /**
     * 设置发送事件的阈值
     */
    public Configuration setSendInterval(int interval) {
        this.mSendInterval = interval;
        return this;
    }

    public int getSendInterval() {
        return mSendInterval;
    }

    /**
     * 是否 没有任何Activity时，自动退出SDK
     */
    public boolean isCancelAutoExit() {
        // Returns autoExit directly, so it is true when the last setProductType call passed 1 or
        // the field was set to true.
        return autoExit;
    }

}
