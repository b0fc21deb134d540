package com.talvovan.superocr.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvovan.base.utils.SpHelper;
import com.talvovan.ocr.service.OcrService;
import com.talvovan.superocr.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;
import testutil.Waits;

/** Starts the stand-in server for each test and signs a user in the way the app stores a session. */
public abstract class MineTestSupport {
    static final String URL = "http://127.0.0.1:18080/";
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(18080);
        SpHelper.INSTANCE.put("login_state", false);
        SpHelper.INSTANCE.put("token", "");
        OcrService.baseUrl = URL; // as MainActivity.initData sets it
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in by SMS code over HTTP and stores the session as InputCodeActivity does. */
    protected static JsonObject login(String mobile) throws Exception {
        OkHttpClient http = new OkHttpClient();
        post(http, "api/msg/send", RequestBody.create("mobile=" + mobile, MediaType.get("application/x-www-form-urlencoded")));
        String json = "{\"mobile\":\"" + mobile + "\",\"code\":\"" + StubServer.lastCode(mobile) + "\"}";
        JsonObject data = post(http, "api/auth/mobile", RequestBody.create(json, MediaType.get("application/json")));
        JsonObject user = data.getAsJsonObject("user");
        SpHelper.INSTANCE.put("login_state", true);
        SpHelper.INSTANCE.put("token", data.get("token").getAsString());
        SpHelper.INSTANCE.put("userId", user.get("userId").getAsString());
        SpHelper.INSTANCE.put("isVip", user.get("isVip").getAsBoolean());
        OcrService.setToken(data.get("token").getAsString());
        return user;
    }

    /** Calls the server as the signed-in user; a null body makes a GET. */
    protected static JsonObject call(String path, String json) throws Exception {
        return post(new OkHttpClient(), path, json == null ? null : RequestBody.create(json, MediaType.get("application/json")));
    }

    private static JsonObject post(OkHttpClient http, String path, RequestBody body) throws Exception {
        Request.Builder b = new Request.Builder().url(URL + path).header("token", SpHelper.INSTANCE.get("token"));
        Request req = (body == null ? b : b.post(body)).build();
        try (okhttp3.Response r = http.newCall(req).execute()) {
            JsonObject o = JsonParser.parseString(r.body().string()).getAsJsonObject();
            return o.has("data") && o.get("data").isJsonObject() ? o.getAsJsonObject("data") : o;
        }
    }

    /** Waits for a condition while the main looper's clock moves on, for delayed posts and replies. */
    protected static void until(java.util.function.BooleanSupplier cond) {
        Waits.until(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return cond.getAsBoolean();
        });
    }

    /** Taps the title bar's right-hand text (保存, 提交, 编辑 …), past the app's shared one-second tap guard. */
    protected static void tapTitleRight(Activity a) {
        Waits.pastTapGuard();
        a.findViewById(R.id.tv_right).performClick();
    }

    /** Waits for a toast with this text; the app's toasts carry their text in a custom view. */
    protected static void waitToast(String text) {
        until(() -> ShadowToast.getLatestToast() != null && text.equals(toastText(ShadowToast.getLatestToast().getView())));
    }

    private static String toastText(View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = toastText(g.getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the view under root that shows this text (dialog buttons). */
    protected static void clickText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) clickText(g.getChildAt(i), text);
        }
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    protected static android.content.Intent waitStarted(Activity a) {
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }
}
