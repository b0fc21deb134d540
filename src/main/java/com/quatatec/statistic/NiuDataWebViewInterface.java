/*
 * Bridges page JavaScript to the SDK: niudata_track forwards a JSON string as an event, and
 * niudata_call_up returns identity data as JSON text. The properties object from the constructor
 * is reused and extended on every call-up.
 */
package com.quatatec.statistic;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js bridge
 */
public class NiuDataWebViewInterface {

    public Context mContext;
    public JSONObject properties;

    public NiuDataWebViewInterface(Context c, JSONObject properties) {
        mContext = c;
        this.properties = properties;
    }

    @JavascriptInterface
    public void niudata_track(String json) {

        // Any failure is logged and not thrown back into the page.
        try {
            DataManager.getInstance(mContext).track(json);
        } catch (Exception e) {
            DataLogger.logException(e);
        }
    }

    @JavascriptInterface
    public String niudata_call_up() {
        try {
            if (properties == null) {
                properties = new JSONObject();
            }
            properties.put("os_system", "1");
            String cacheUserId = DataManager.getInstance(mContext).getUserId();
            // A non-empty user id takes precedence, and the uuid is added only when the id is null
            // or empty.
            if (!TextUtils.isEmpty(cacheUserId)) {
                properties.put("user_id", cacheUserId);
            } else {
                String uuid = DataManager.getInstance().getUniqueId();
                properties.put("uuid", uuid);
            }
            return properties.toString();
        } catch (JSONException e) {
            // The page gets null instead of an exception.
            return null;
        }
    }

}
