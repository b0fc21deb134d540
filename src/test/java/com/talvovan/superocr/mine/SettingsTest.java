/*
 * Drives the settings screen and the screens it and the Mine tab open under Robolectric, against
 * the local server the shared test support starts. Each test builds fresh activities, taps rows
 * through the support's click helper, then reads the resulting state from Robolectric's shadows:
 * the next started intent, the latest dialog, or view text and visibility. The webPage helper also
 * fetches the URL a row opens, so a passing check means the server really serves that page. Some
 * tests change state that outlives a single screen, such as SpHelper values, the notification
 * shadow, granted permissions and the server instance itself.
 */
package com.talvovan.superocr.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvovan.base.utils.SpHelper;
import com.talvovan.superocr.R;
import com.talvovan.superocr.WebViewActivity;
import com.talvovan.superocr.login.OneKeyLoginActivity;
import com.talvovan.superocr.utils.DownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** SettingActivity and the screens it and the Mine tab open: privacy, about us, common problems. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MineTestSupport {

    /**
     * setup() runs the activity through create, start and resume, so views are bound before the
     * test reads them. Each call returns a new instance, which lets a test read state written
     * after an earlier screen was built.
     */
    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * The cast assumes the id names a TextView or a subclass such as Switch; any other view type
     * throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row and returns the WebViewActivity it opens, checking the server has that page. */
    private static Intent webPage(Activity a, int row, String page, String title) throws Exception {
        // The row opens the page with startActivity, so its intent is the next one Robolectric
        // queued for this activity.
        click(a, row);
        // getNextStartedActivity removes the intent from the queue, so a later call sees only
        // activities started after this one; it returns null when nothing was started, and the
        // next line then fails with a NullPointerException.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(title, web.getStringExtra("title"));
        String url = web.getStringExtra("url");
        // The URL is passed as the assertion message so a failure shows it. The check also
        // requires the channel parameter to come straight after the page name, e.g. URL +
        // "h5/privacy.html?channel=…".
        assertTrue(url, url.startsWith(URL + "h5/" + page + "?channel="));
        // A real HTTP GET is made against the running server. try-with-resources closes the
        // response and its body even when the status check fails.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, r.code());
        }
        return web;
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file goes in a subfolder of the cache directory, so the screen's size count has to
        // include nested folders to reach the expected figure.
        File junk = new File(app.getCacheDir(), "pages/junk.bin");
        // Files.write does not create parent directories, so without this mkdirs the write would
        // throw NoSuchFileException.
        junk.getParentFile().mkdirs();
        // 2 × 1024 × 1024 = 2,097,152 zero bytes. The screen must show exactly "2.00MB", which
        // also holds only while nothing else of note sits in the cache.
        Files.write(junk.toPath(), new byte[2 * 1024 * 1024]);
        SettingActivity s = settings();
        assertEquals("2.00MB", text(s, R.id.tv_cache));
        click(s, R.id.ll_cancel_cache);
        // Clearing waits for this confirmation in the dialog; the asserts below only hold after
        // the tap on tv_sure.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertFalse(junk.exists());
        // After clearing, the label is empty rather than showing a zero size.
        assertEquals("", text(s, R.id.tv_cache));
        waitToast("清理完成");
    }

    @Test
    public void pushSwitchIsStoredAndFallsBackWhenNotificationsStayOff() {
        // Storing false first makes the switch start unchecked, whatever an earlier test left in
        // SpHelper.
        SpHelper.INSTANCE.put("sp_key_push", false);
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        Switch push = c.get().findViewById(R.id.tv_switch);
        assertFalse(push.isChecked());
        push.performClick();
        // The default passed to get is the opposite of the expected value, so a key that was never
        // written fails the check instead of passing by chance.
        assertEquals(true, SpHelper.INSTANCE.get("sp_key_push", false));
        push.performClick();
        assertEquals(false, SpHelper.INSTANCE.get("sp_key_push", true));

        Application app = RuntimeEnvironment.getApplication();
        // With notifications disabled, turning the switch on must send the user to the system's
        // notification settings instead of just storing true.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        push.performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
        c.pause().resume(); // back from the system screen without allowing notifications
        // On resume the screen checks notifications again and, since they are still off, sets the
        // switch back to unchecked and stores false.
        assertFalse(push.isChecked());
        assertEquals(false, SpHelper.INSTANCE.get("sp_key_push", true));
    }

    @Test
    public void checkForUpdateSaysUpToDateOrDownloadsAndInstalls() throws Exception {
        // The first server instance reports version 1.0, so the first tap only shows the
        // up-to-date toast.
        SettingActivity s = settings();
        click(s, R.id.ll_update);
        waitToast("已是最新版本");

        // the server offers a newer version, whose package the data folder ships
        server.stop();
        // The data is copied to a temp folder so the checked-in files stay untouched. Only the
        // top-level *.json files and h5/app-release.apk are copied; other files under data are
        // missing from the restarted server.
        Path from = Paths.get("stubs/stubserver/data"), data = Files.createTempDirectory("data");
        for (Path f : Files.newDirectoryStream(from, "*.json")) Files.copy(f, data.resolve(f.getFileName().toString()));
        Files.copy(from.resolve("h5/app-release.apk"), Files.createDirectories(data.resolve("h5")).resolve("app-release.apk"));
        Path json = data.resolve("settings.json");
        // The replace needs the exact text "version": "1.0" with that spacing. If the JSON is
        // written differently nothing changes, and the server still reports the current version.
        Files.writeString(json, Files.readString(json).replace("\"version\": \"1.0\"", "\"version\": \"9.9\""));
        // The property is read while the server starts. It is cleared in finally so that any later
        // start uses the default data folder again.
        System.setProperty("stubserver.data", data.toString());
        try {
            server = StubServer.start(18080);
        } finally {
            System.clearProperty("stubserver.data");
        }
        SettingActivity later = settings();
        click(later, R.id.ll_update);
        // The dialog is created only after the version check returns from the server, so the test
        // waits for it instead of reading it right away.
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题，提升识别速度。", ((TextView) update.findViewById(R.id.tv_content)).getText().toString());
        // A visible cancel button means this update can be dismissed.
        assertEquals(View.VISIBLE, update.findViewById(R.id.tv_cancel).getVisibility());
        update.findViewById(R.id.tv_confirm).performClick();
        // Confirming starts the download and shows the progress bar inside the same dialog.
        assertEquals(View.VISIBLE, update.findViewById(R.id.progress_bar).getVisibility());
        Application app = RuntimeEnvironment.getApplication();
        // The install intent is started from the application context, so it is queued on the
        // application's shadow, not the activity's. peekNextStartedActivity leaves it in the queue
        // for the next line.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI under the app's FileProvider authority, not as a
        // file path.
        assertEquals("com.talvovan.superocr.fileprovider", install.getData().getAuthority());
        // The downloaded file must match the shipped package byte for byte, which shows the whole
        // body was written to the file DownloadUtils names.
        assertArrayEquals(Files.readAllBytes(from.resolve("h5/app-release.apk")), Files.readAllBytes(DownloadUtils.getApkFile("app-release.apk").toPath()));
        assertFalse(update.isShowing());
    }

    @Test
    public void accountSettingsAskForLoginFirst() throws Exception {
        SettingActivity out = settings();
        // The logout button stays hidden while no user is logged in.
        assertEquals(View.GONE, out.findViewById(R.id.btn_logout).getVisibility());
        click(out, R.id.ll_account_settings);
        // Logged out, the account row opens the one-key login screen and passes "setting" as
        // fromType, presumably so login knows which screen asked for it.
        Intent login = waitStarted(out);
        assertEquals(OneKeyLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("setting", login.getStringExtra("fromType"));

        login("13800138031");
        // A new screen is built after login because the first one was set up while logged out.
        SettingActivity in = settings();
        assertEquals(View.VISIBLE, in.findViewById(R.id.btn_logout).getVisibility());
        click(in, R.id.ll_account_settings);
        assertEquals(NumberSettingActivity.class.getName(), waitStarted(in).getComponent().getClassName());
    }

    @Test
    public void privacyMenuShowsPermissionStatesAndTheDocuments() throws Exception {
        SettingActivity s = settings();
        click(s, R.id.ll_privacy);
        // Robolectric does not launch started activities, so each next screen is built by hand
        // from the intent the previous one queued.
        AboutPrivacyActivity menu = Robolectric.buildActivity(AboutPrivacyActivity.class, waitStarted(s)).setup().get();

        // Only the camera permission is granted, so exactly one of the four switches should be
        // checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(menu, R.id.btn_privacy_setting);
        PrivacySettingActivity perms = Robolectric.buildActivity(PrivacySettingActivity.class, waitStarted(menu)).setup().get();
        Switch camera = perms.findViewById(R.id.switch_camera_permission);
        assertTrue(camera.isChecked());
        assertFalse(((Switch) perms.findViewById(R.id.switch_storage_permission)).isChecked());
        assertFalse(((Switch) perms.findViewById(R.id.switch_tel_permission)).isChecked());
        assertFalse(((Switch) perms.findViewById(R.id.switch_location_permission)).isChecked());
        // The switch is marked pressed, as a real touch would leave it, before the click is
        // performed.
        camera.setPressed(true);
        camera.performClick();
        // Tapping a permission switch opens the app's system details page, where the permission
        // can be changed.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(perms).getNextStartedActivity().getAction());

        click(menu, R.id.btn_privacy_explain);
        Intent statement = waitStarted(menu);
        // rows, pages and titles are parallel arrays of length 5; index i pairs a row with the
        // page it opens and the title extra it carries.
        int[] rows = {R.id.tv_privacy_protection, R.id.tv_product_privacy, R.id.tv_personal_info, R.id.tv_user_agreement, R.id.tv_privacy_policy};
        String[] pages = {"privacy-value.html", "privacy-guide.html", "privacy-protection.html", "license.html", "privacy.html"};
        int[] titles = {R.string.privacy_protection, R.string.product_privacy, R.string.personal_info, R.string.user_agreement, R.string.privacy_policy};
        Intent policy = null;
        for (int i = 0; i < rows.length; i++) { // one screen per row: its rows share one double-click guard
            PrivacyStatementActivity docs = Robolectric.buildActivity(PrivacyStatementActivity.class, statement).setup().get();
            // policy keeps the intent from the last row, the privacy policy, which the lines after
            // the loop open.
            policy = webPage(docs, rows[i], pages[i], docs.getString(titles[i]));
        }
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, policy).setup().get();
        // The web screen's title comes from the title extra of the intent it was started with.
        assertEquals(page.getString(R.string.privacy_policy), text(page, R.id.tv_title));
    }

    @Test
    public void aboutUsShowsTheVersionAgreementsAndJoinsTheQqGroup() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("当前版本：1.0", text(about, R.id.tv_version));
        webPage(about, R.id.user_agreement, "license.html", about.getString(R.string.user_agreement));
        webPage(about, R.id.privacy_policy, "privacy.html", about.getString(R.string.privacy_policy));
        // The QQ group key is read from the server's custom config so the check does not rely on a
        // fixed value.
        String key = call("api/custom", null).get("qqKey").getAsString();
        // The tap is repeated inside until because the key may not have arrived yet. Each attempt
        // takes the next started intent, so an early tap that opened nothing or a link without the
        // key is simply skipped.
        until(() -> {
            click(about, R.id.tv_contact_us);
            Intent qq = shadowOf(about).getNextStartedActivity();
            // %26k%3D is "&k=" percent-encoded, so the key must be the last parameter of the url
            // passed inside the QQ link.
            return qq != null && qq.getData().toString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url=")
                    && qq.getData().toString().endsWith("%26k%3D" + key);
        });
    }

    @Test
    public void commonProblemsListTheServersQuestionsAndExpandToTheAnswer() throws Exception {
        // The server's list is fetched first, so the rows can be compared with it by position.
        JsonArray problems = call("api/feedback/usual", null).getAsJsonArray("data");
        CommonProblemActivity p = Robolectric.buildActivity(CommonProblemActivity.class).setup().get();
        RecyclerView list = p.findViewById(R.id.list_problem);
        // getChildCount counts only attached rows, so this wait assumes every question fits on
        // screen at once.
        until(() -> list.getChildCount() == problems.size());
        for (int i = 0; i < problems.size(); i++) {
            View row = list.getChildAt(i);
            assertEquals(problems.get(i).getAsJsonObject().get("title").getAsString(), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(View.GONE, row.findViewById(R.id.tv_des).getVisibility());
        }
        // Tapping the second row must expand only that row; the first row stays collapsed.
        list.getChildAt(1).performClick();
        until(() -> list.getChildAt(1).findViewById(R.id.tv_des).getVisibility() == View.VISIBLE);
        JsonObject second = problems.get(1).getAsJsonObject();
        assertEquals(second.get("content").getAsString(), ((TextView) list.getChildAt(1).findViewById(R.id.tv_des)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_des).getVisibility());
    }
}
