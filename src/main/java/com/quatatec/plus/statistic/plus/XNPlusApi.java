/*
 * Turns app analytics calls into DataManager events. Event methods build their properties with
 * toJson, which copies the caller's map, and pass them through report; page views use
 * DataManager's page start and end pair instead. getTag is read again for every event, so a
 * subclass may change its answer between calls.
 */
package com.quatatec.plus.statistic.plus;

import com.quatatec.plus.statistic.utils.XNPermissionType;
import com.quatatec.statistic.DataManager;
import com.quatatec.statistic.EventType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * "spm" event API. Each report goes out through DataManager, with the params map as the event's
 * properties and the subclass's tag added under "tag".
 */
public abstract class XNPlusApi {

    public abstract XNPlusTag getTag();

    /**
     * The page name doubles as its title; onViewPageEnd must pass the same name for DataManager to
     * add a duration.
     */
    public void onViewPageStart(String currentPage) {
        DataManager.getInstance().onPageStart(currentPage, currentPage);
    }

    public void onViewPageEnd(String currentPage, String sourcePageId, Map<String, Object> params) {
        JSONObject props = toJson(params);
        // A null source id is skipped by put, so the key is then absent.
        DataManager.put(props, "source_page", sourcePageId);
        DataManager.getInstance().onPageEnd(currentPage, currentPage, props);
    }

    /** Permission states, one entry per permission. */
    public void onGrand(Map<String, Object> params) {
        report(EventType.CUSTOM, "grant", "grant", toJson(params));
    }

    public void onGrand(XNPermissionType permission, boolean isGrand) {
        onGrand(permission, isGrand, null);
    }

    public void onGrand(XNPermissionType permission, boolean isGrand, Map<String, Object> params) {
        // Works on a copy so the caller's map is left as it was; the permission's own key
        // overwrites a same-named entry in params.
        Map<String, Object> states = params != null ? new HashMap<>(params) : new HashMap<>();
        states.put(permission.getPermissionsType(), isGrand);
        onGrand(states);
    }

    public void onClick(String code, Map<String, Object> params) {
        report(EventType.CLICK, code, "click", toJson(params));
    }

    public void onSlide(String code, Map<String, Object> params) {
        report(EventType.CUSTOM, code, "slide", toJson(params));
    }

    public void onCustom(String code, Map<String, Object> params) {
        report(EventType.CUSTOM, code, "custom", toJson(params));
    }

    public void onLogin(Map<String, Object> params) {
        report(EventType.CUSTOM, "login", "login", toJson(params));
    }

    public void onRegister(Map<String, Object> params) {
        report(EventType.CUSTOM, "register", "register", toJson(params));
    }

    public void onPaySuccess(float amount, Map<String, Object> params) {
        JSONObject props = toJson(params);
        // Set after the params, so the float argument wins over any "amount" in the map.
        DataManager.put(props, "amount", amount);
        report(EventType.CUSTOM, "pay_success", "pay_success", props);
    }

    public String getUuid() {
        return DataManager.getInstance().getUUID();
    }

    private void report(EventType type, String code, String action, JSONObject props) {
        // The code becomes the event content and the action lands in the properties as "target",
        // overwriting a "target" param; the event has no page.
        DataManager.getInstance().trackCustomEvent(type, code, action, props);
    }

    private JSONObject toJson(Map<String, Object> params) {
        JSONObject props = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                DataManager.put(props, e.getKey(), JSONObject.wrap(e.getValue()));
            }
        }
        // Put last, so a "tag" key in params is replaced by the subclass tag.
        DataManager.put(props, "tag", getTag().name());
        return props;
    }
}
