/*
 * Names the kinds of events the SDK reports, each with a lowercase wire name, such as VIEW_SCREEN
 * sending "view_page". Every constant is declared with track and profile both false, so isTrack
 * and isProfile return false for all of them.
 */
package com.quatatec.statistic;

public enum EventType {

    CLICK("click", false, false),

    CUSTOM("custom", false, false),

    VIEW_SCREEN("view_page", false, false),

    APP_COLD_START("cold_start", false, false),

    APP_HOT_START("hot_start", false, false),

    APP_END("app_end", false, false),

    RISK_CONTROL("risk_control", false, false),

    HEARTBEAT("heart_beat", false, false),

    AD_PROCESS("ad_process", false, false);

    public String eventType;
    public boolean track;
    public boolean profile;

    EventType(String eventType, boolean track, boolean profile) {
        this.eventType = eventType;
        this.track = track;
        this.profile = profile;
    }

    public String getEventType() {
        return eventType;
    }

    public boolean isProfile() {
        return profile;
    }

    public boolean isTrack() {
        return track;
    }
}
