/*
 * Holds the process-wide analytics state behind a lazily built singleton and turns every track and
 * page call into one POST. Public track methods copy the caller's properties, add their own keys
 * and call send. send reads all shared fields under the instance lock to build the event, runs the
 * track callback, then hands the serialized body to the sender thread. init or
 * getInstance(Context) should run first, since attach is what loads the stored uuid and user id.
 */
package com.quatatec.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Core of the analytics SDK. Keeps what NiuDataAPI hands it and sends every tracked event as one
 * JSON object, POSTed on a single background thread to the configured server URL (risk control
 * events to the business URL). Failures are only logged. Events tracked before init are dropped.
 */
public class DataManager {

    private static final String TAG = "NiuData";
    private static final String PREFS = "niudata";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_USER_ID = "user_id";
    private static final int TIMEOUT_MS = 10000;

    private static volatile DataManager sInstance;

    /**
     * One thread, so requests leave one at a time in the order send queued them; daemon, so it
     * never keeps the process alive.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "niudata-sender");
        t.setDaemon(true);
        return t;
    });
    /**
     * Start times by page name: a second onPageStart for the same name replaces the first, and
     * onPageEnd removes the entry.
     */
    private final Map<String, Long> pageStarts = new HashMap<>();
    private Context context;
    private Configuration configuration;
    private String channel;
    private String userId;
    private JSONObject userInfo = new JSONObject();
    private final JSONObject eventParams = new JSONObject();
    private String imei;
    private String oaid;
    private String uuid;
    private List<Class> blackActivities = new ArrayList<>();
    private NiuDataTrackEventCallBack trackEventCallBack;
    private HeartbeatCallBack heartbeatCallBack;
    private boolean hasLocation;
    private double longitude;
    private double latitude;

    /**
     * Attaches the context before storing the configuration; a later init replaces the
     * configuration but keeps the first context.
     */
    public static void init(Context context, Configuration configuration) {
        DataManager manager = getInstance(context);
        synchronized (manager) {
            manager.configuration = configuration;
        }
    }

    public static DataManager getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (sInstance == null) {
            synchronized (DataManager.class) {
                if (sInstance == null) {
                    sInstance = new DataManager();
                }
            }
        }
        return sInstance;
    }

    public static DataManager getInstance(Context context) {
        DataManager manager = getInstance();
        if (context != null) {
            manager.attach(context);
        }
        return manager;
    }

    /** Takes the context once and loads the uuid and user id kept by earlier runs. */
    private synchronized void attach(Context c) {
        // Only the first context is taken; later ones are ignored.
        if (context != null) {
            return;
        }
        // The application context is kept when there is one, so no Activity is held by the
        // singleton.
        Context app = c.getApplicationContext();
        context = app != null ? app : c;
        SharedPreferences sp = prefs();
        String storedUuid = sp.getString(KEY_UUID, null);
        // A stored uuid wins over one getUUID made before attach; if none is stored, that earlier
        // one is written now so later runs reuse it.
        if (!TextUtils.isEmpty(storedUuid)) {
            uuid = storedUuid;
        } else if (uuid != null) {
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        // An id set before attach is persisted; otherwise the stored one is loaded.
        if (userId == null) {
            userId = sp.getString(KEY_USER_ID, null);
        } else {
            sp.edit().putString(KEY_USER_ID, userId).apply();
        }
    }

    private SharedPreferences prefs() {
        // Needs context to be set; each caller either checks it or runs inside attach after
        // setting it.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void setChannel(String channel) {
        this.channel = channel;
    }

    public void trackClick(String pageName, String elementContent) {
        trackClick(pageName, elementContent, null);
    }

    public void trackClick(String pageName, String elementContent, JSONObject properties) {
        // The element content becomes the event content and pageName its page.
        send(EventType.CLICK, elementContent, pageName, copy(properties), false);
    }

    public void trackEvent(String page, String content) {
        trackEvent(page, content, null);
    }

    public void trackEvent(String page, String elementContent, JSONObject properties) {
        send(EventType.CUSTOM, elementContent, page, copy(properties), false);
    }

    public void trackCustomEvent(EventType eventType, String elementContent, String elementTarget) {
        trackCustomEvent(eventType, elementContent, elementTarget, null);
    }

    public void trackCustomEvent(EventType eventType, String elementContent, String elementTarget,
                                 JSONObject properties) {
        // A copy, so adding "target" never changes the caller's object; null properties give an
        // empty one.
        JSONObject props = copy(properties);
        put(props, "target", elementTarget);
        send(eventType, elementContent, null, props, false);
    }

    public void onPageStart(String pageName, String pageTitle) {
        // Blacklisted pages are not timed either, and their onPageEnd sends nothing.
        if (isBlack(pageName)) {
            return;
        }
        synchronized (this) {
            pageStarts.put(pageName, System.currentTimeMillis());
        }
    }

    public void onPageEnd(String pageName, String pageTitle) {
        onPageEnd(pageName, pageTitle, null);
    }

    /** Sends the page view, with how long the page was shown when onPageStart saw it. */
    public void onPageEnd(String pageName, String pageTitle, JSONObject properties) {
        if (isBlack(pageName)) {
            return;
        }
        Long start;
        synchronized (this) {
            // Removed, so a second onPageEnd without a new start carries no duration. Started at
            // 1000 ms and ended at 4500 ms gives a duration of 3500.
            start = pageStarts.remove(pageName);
        }
        JSONObject props = copy(properties);
        // Set after the caller's properties, so it replaces their "title"; a null title is
        // skipped.
        put(props, "title", pageTitle);
        if (start != null) {
            put(props, "duration", System.currentTimeMillis() - start);
        }
        send(EventType.VIEW_SCREEN, pageTitle, pageName, props, false);
    }

    public void phone(String phone) {
        setUserInfo("phone", phone);
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
        if (context != null) {
            // Null or empty forgets the stored id; before attach the id lives only in memory until
            // attach writes it.
            if (TextUtils.isEmpty(userId)) {
                prefs().edit().remove(KEY_USER_ID).apply();
            } else {
                prefs().edit().putString(KEY_USER_ID, userId).apply();
            }
        }
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setUserInfo(String key, String value) {
        put(userInfo, key, value);
    }

    public synchronized void logout() {
        // Reentrant on the same monitor, so the cleared id and the empty user info change
        // together.
        setUserId(null);
        userInfo = new JSONObject();
    }

    public synchronized void addEventParam(String key, String value) {
        // Goes into every event's common block after the configuration's common params, so a key
        // set here wins.
        put(eventParams, key, value);
    }

    public synchronized void addEventParam(JSONObject eventParam) {
        merge(eventParams, eventParam);
    }

    public synchronized void setIMEI(String imei) {
        this.imei = imei;
    }

    /** The device's id for this SDK: made once and kept in SharedPreferences once a context is known. */
    public synchronized String getUUID() {
        // Made on first use; without a context it is persisted later by attach.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            if (context != null) {
                prefs().edit().putString(KEY_UUID, uuid).apply();
            }
        }
        return uuid;
    }

    public String getUniqueId() {
        return getUUID();
    }

    public synchronized void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public synchronized String getOaid() {
        return oaid;
    }

    /** Page events whose page name is one of these classes' names are not sent. */
    public synchronized void setBlackActivitylists(List<Class> blackActivities) {
        // Copied so later changes to the caller's list have no effect; null empties the list.
        this.blackActivities = blackActivities != null ? new ArrayList<>(blackActivities) : new ArrayList<>();
    }

    private synchronized boolean isBlack(String pageName) {
        for (Class c : blackActivities) {
            // A class Foo in package p matches both "p.Foo" and "Foo".
            if (c != null && (c.getName().equals(pageName) || c.getSimpleName().equals(pageName))) {
                return true;
            }
        }
        return false;
    }

    public void trackFKEvent(EventType eventType, String page, String content) {
        trackFKEvent(eventType, page, content, null, null);
    }

    public void trackFKEvent(EventType eventType, String page, String content, JSONObject properties,
                             String source) {
        JSONObject props = copy(properties);
        put(props, "source", source);
        // The true flag routes the event to the business URL when one is configured.
        send(eventType, content, page, props, true);
    }

    public synchronized void setTrackEventCallback(NiuDataTrackEventCallBack callBack) {
        this.trackEventCallBack = callBack;
    }

    public synchronized void setHeartbeatCallback(HeartbeatCallBack callback) {
        this.heartbeatCallBack = callback;
    }

    public synchronized void setGPSLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.hasLocation = true;
    }

    /**
     * An event from a web page (NiuDataWebViewInterface): a JSON object with event_type (one of
     * EventType's names, else custom), content, page and properties.
     */
    public void track(String json) throws JSONException {
        // Malformed JSON throws to the caller, unlike the other paths, which only log.
        JSONObject o = new JSONObject(json);
        String name = o.optString("event_type", EventType.CUSTOM.getEventType());
        EventType type = EventType.CUSTOM;
        for (EventType t : EventType.values()) {
            // No break, so if two types shared a name the last one would win; an unknown name
            // stays custom.
            if (t.getEventType().equals(name)) {
                type = t;
            }
        }
        JSONObject props = copy(o.optJSONObject("properties"));
        put(props, "source", "h5");
        // Missing content or page give null, which leaves that key out of the event; only a risk
        // control event from a web page goes to the business URL.
        send(type, o.optString("content", null), o.optString("page", null), props, type == EventType.RISK_CONTROL);
    }

    private void send(EventType type, String content, String page, JSONObject properties, boolean business) {
        JSONObject event = new JSONObject();
        NiuDataTrackEventCallBack callBack;
        String url;
        boolean log;
        SSLSocketFactory factory = null;
        // Everything the event reads is taken in one locked pass so it reflects a single state;
        // the network work happens outside the lock.
        synchronized (this) {
            try {
                event.put("event_type", type.getEventType());
                event.put("content", content);
                event.put("page", page);
                event.put("properties", properties);
                JSONObject common = new JSONObject();
                if (configuration != null) {
                    merge(common, configuration.getCommonParams());
                }
                // Event params are merged after the configuration's common params, so they win on
                // a shared key.
                merge(common, eventParams);
                event.put("common", common);
                // May create and persist the uuid; the lock is reentrant.
                event.put("uuid", getUUID());
                event.put("user_id", userId);
                if (userInfo.length() > 0) {
                    event.put("user_info", copy(userInfo));
                }
                // A channel from setChannel takes precedence over the configuration's.
                event.put("channel", channel != null ? channel
                        : configuration != null ? configuration.getChannel() : null);
                event.put("product_id", configuration != null ? configuration.getProductId() : null);
                event.put("imei", imei);
                event.put("oaid", oaid);
                if (hasLocation) {
                    event.put("longitude", longitude);
                    event.put("latitude", latitude);
                }
                event.put("time", System.currentTimeMillis());
            } catch (JSONException e) {
                DataLogger.logException(e);
                // A value JSON rejects, such as a NaN longitude, drops the whole event before the
                // callback runs.
                return;
            }
            callBack = trackEventCallBack;
            url = null;
            if (configuration != null) {
                // The business URL is used only for business events and only when non-empty;
                // otherwise the server URL.
                url = business && !TextUtils.isEmpty(configuration.getBusinessUrl())
                        ? configuration.getBusinessUrl() : configuration.getServerUrl();
                factory = configuration.getSslSocketFactory();
            }
            log = configuration != null && configuration.isLogEnable();
        }
        if (callBack != null) {
            // Runs on the caller's thread outside the lock, gets the same properties object that
            // sits in the event, and fires even when the event is then dropped for lack of a URL.
            callBack.onTrackEvent(type.getEventType(), properties);
        }
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "not initialised, event dropped: " + type.getEventType());
            return;
        }
        if (log) {
            Log.d(TAG, "track " + event);
        }
        final String target = url;
        final SSLSocketFactory ssl = factory;
        final boolean verbose = log;
        // Serialized here, so later changes to properties or shared state cannot alter what is
        // posted.
        final byte[] body = event.toString().getBytes(StandardCharsets.UTF_8);
        sender.execute(() -> post(target, body, ssl, verbose));
    }

    /**
     * Runs on the sender thread; there is no retry, so a failed request loses the event.
     */
    private static void post(String url, byte[] body, SSLSocketFactory ssl, boolean log) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The custom socket factory applies only to https URLs.
            if (conn instanceof HttpsURLConnection && ssl != null) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(ssl);
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // Reading the code completes the exchange; a non-2xx answer is logged and otherwise
            // ignored.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, "server answered " + code + " for " + url);
            } else if (log) {
                Log.d(TAG, "sent, " + code);
            }
        } catch (Exception e) {
            DataLogger.logException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Shallow: nested objects and arrays are shared with the source.
     */
    private static JSONObject copy(JSONObject src) {
        JSONObject out = new JSONObject();
        merge(out, src);
        return out;
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(into, key, from.opt(key));
        }
    }

    /** Puts a non-null value, logging what JSON refuses; XNPlusApi builds its events with it too. */
    public static void put(JSONObject o, String key, Object value) {
        // A null key or value is skipped, so putting null never removes an existing key.
        if (key == null || value == null) {
            return;
        }
        try {
            o.put(key, value);
        } catch (JSONException e) {
            DataLogger.logException(e);
        }
    }
}
