/*
 * Covers app start on Robolectric against the local stub server: the splash agreement dialog with
 * its links, disagree and exit, a newer policy, a failed policy request, tab switching on the main
 * screen, a forced update download, and push-message routing. Agreement state lives in SpHelper.
 * The splash screen's single delayed MainActivity start is caught by polling the main looper's
 * clock. Tests that stop the server restart it before returning, because the other tests share it.
 */
package com.talvovan.superocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talvovan.base.entity.EventMessage;
import com.talvovan.base.utils.SpHelper;
import com.talvovan.ocr.CameraActivity;
import com.talvovan.ocr.NewCameraActivity;
import com.talvovan.superocr.widget.AgreementDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;
import testutil.Waits;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Static, so it is started once for the class; tests that stop it must start it again before
     * they finish.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Both permissions are granted up front, so the splash screen's permission step passes without
     * a prompt.
     */
    private Activity splash() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static AgreementDialog dialog() {
        // The main looper is idled so a dialog show that was posted actually happens. The latest
        // dialog is then assumed to be an AgreementDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AgreementDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AgreementDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits for the 1.5 s delay after the permission step, then takes the one MainActivity start. */
    private static Intent mainStarted(Activity splash) {
        Waits.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent main = shadowOf(splash).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
        return main;
    }

    @Test
    public void firstLaunchShowsTheAgreementAndAgreeingOpensMainOnce() {
        Activity splash = splash();
        AgreementDialog agreement = dialog();
        assertEquals("感谢您信任并使用超能文字识别!", text(agreement, R.id.tv_title_agreement_dialog));
        Spanned content = (Spanned) ((TextView) agreement.findViewById(R.id.tv_content_agreement_dialog)).getText();
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        // The first link in the agreement text opens WebViewActivity on the license page.
        links[0].onClick(agreement.findViewById(R.id.tv_content_agreement_dialog));
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("/h5/license.html"));

        agreement.findViewById(R.id.btn_agree).performClick();
        // Agreeing stores the flag under "sp_key_agreement_agree" before main starts.
        assertEquals(true, SpHelper.INSTANCE.get("sp_key_agreement_agree", false));
        assertEquals(MainActivity.class.getName(), mainStarted(splash).getComponent().getClassName());
    }

    @Test
    public void disagreeingShowsTheExitDialogAndThinkingAgainShowsTheAgreement() {
        splash();
        // Disagreeing replaces the agreement with an exit dialog of the same class, whose links
        // and buttons are checked below.
        dialog().findViewById(R.id.btn_disagree).performClick();
        AgreementDialog exit = dialog();
        Spanned content = (Spanned) ((TextView) exit.findViewById(R.id.tv_content_agreement_dialog)).getText();
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        assertEquals("《隐私政策》", content.subSequence(content.getSpanStart(links[0]), content.getSpanEnd(links[0])).toString());
        assertEquals("《用户协议》", content.subSequence(content.getSpanStart(links[1]), content.getSpanEnd(links[1])).toString());
        assertEquals("我再想想", text(exit, R.id.btn_agree));
        // On this dialog the button with id btn_agree reads "我再想想" and brings the agreement back.
        exit.findViewById(R.id.btn_agree).performClick();
        AgreementDialog again = dialog();
        assertEquals("感谢您信任并使用超能文字识别!", text(again, R.id.tv_title_agreement_dialog));
        again.findViewById(R.id.btn_disagree).performClick();
        SecurityManager system = System.getSecurityManager();
        // Catches System.exit. checkPermission allows everything else, including putting the old
        // manager back, while checkExit throws with the status in its message, so the JVM keeps
        // running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog().findViewById(R.id.btn_disagree).performClick();
            // Reached only if the second disagreement did not try to exit.
            throw new AssertionError("仍不同意 must end the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(system);
        }
    }

    @Test
    public void laterLaunchShowsANewerPolicyAndStoresItsVersion() {
        SpHelper.INSTANCE.put("sp_key_agreement_agree", true);
        // A stored version of 1 is older than the stub server's policy, so an update notice
        // appears and agreeing stores 2.
        SpHelper.INSTANCE.put("sp_key_agreement_version", 1);
        Activity splash = splash();
        // The notice only appears after the policy request returns, so this waits for it before
        // reading the dialog.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        AgreementDialog update = dialog();
        assertEquals("协议更新通知", text(update, R.id.tv_title_agreement_dialog));
        update.findViewById(R.id.btn_agree).performClick();
        assertEquals(2, SpHelper.INSTANCE.get("sp_key_agreement_version", 0));
        assertEquals(MainActivity.class.getName(), mainStarted(splash).getComponent().getClassName());
    }

    @Test
    public void aFailedPolicyRequestGoesStraightOn() {
        // With the server down the policy request fails; the splash screen must then go to main
        // without any dialog. The finally block brings the server back for the other tests.
        server.stop();
        try {
            SpHelper.INSTANCE.put("sp_key_agreement_agree", true);
            Activity splash = splash();
            assertEquals(MainActivity.class.getName(), mainStarted(splash).getComponent().getClassName());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            try {
                server = StubServer.start(18080);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void mainScreenSwitchesTabsOnClicksAndEvents() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        main.findViewById(R.id.btn_file).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.btn_file)).isChecked());
        // Pairs of event code and expected page index, so code 1003 must switch the pager to page
        // 2 and 1001 back to page 0.
        int[][] events = {{1003, 2}, {10001, 3}, {1002, 1}, {1001, 0}};
        for (int[] event : events) {
            EventBus.getDefault().post(new EventMessage<>(event[0], null));
            assertEquals(event[1], pager.getCurrentItem());
        }
        main.findViewById(R.id.btn_scan).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Event 1000 opens NewCameraActivity, while the scan button opens CameraActivity.
        EventBus.getDefault().post(new EventMessage<>(1000, null));
        assertEquals(NewCameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A first back press only shows the custom toast and does not exit.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content);
        assertEquals("再按一次退出程序", toast.getText().toString());
        // The stub server's default data offers no newer version, so no shown dialog may contain
        // the update progress bar.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull("no newer version, no update dialog", shown.findViewById(R.id.progress_bar));
        }
    }

    @Test
    public void aNewerVersionOnStartShowsAForcedUpdateThatDownloadsAndInstalls() throws Exception {
        // The server is restarted on a temporary copy of its data, so the edited settings never
        // touch the files under stubs.
        server.stop();
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("data");
        java.nio.file.Path from = java.nio.file.Paths.get("stubs/stubserver/data");
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
            // Copies the tree with its relative layout, creating directories before the files
            // inside them, since walk lists a directory before its contents.
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path to = data.resolve(from.relativize(f).toString());
                if (java.nio.file.Files.isDirectory(f)) java.nio.file.Files.createDirectories(to);
                else java.nio.file.Files.copy(f, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        java.nio.file.Path settings = data.resolve("settings.json");
        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(settings)).getAsJsonObject();
        com.google.gson.JsonObject upgrade = json.getAsJsonObject("upgrade");
        // Version "9.9" with forceUpgrade "1" makes the start-up check show an update that cannot
        // be cancelled.
        upgrade.addProperty("version", "9.9");
        upgrade.addProperty("forceUpgrade", "1");
        upgrade.addProperty("apkLink", "${base}h5/renew.html");
        java.nio.file.Files.writeString(settings, json.toString());
        // The stub server reads its data directory from this property, which is cleared in finally
        // so later starts use the default data again.
        System.setProperty("stubserver.data", data.toString());
        server = StubServer.start(18080);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The update dialog is told apart from the others by its progress bar.
            Waits.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.progress_bar) != null));
            android.app.Dialog update = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.progress_bar) != null).findFirst().get();
            assertEquals(android.view.View.GONE, update.findViewById(R.id.tv_cancel).getVisibility());
            update.findViewById(R.id.tv_confirm).performClick();
            Application app = RuntimeEnvironment.getApplication();
            // The download runs in the background, so this polls until the install intent appears
            // on the application.
            Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The package file is offered through the app's FileProvider authority.
            assertEquals("com.talvovan.superocr.fileprovider", install.getData().getAuthority());
        } finally {
            System.clearProperty("stubserver.data");
            server.stop();
            server = StubServer.start(18080);
        }
    }

    @Test
    public void pushClickPostsTheStickyPageAndOpensSplash() {
        // The push body holds a JSON string nested inside JSON, with after_open "go_url" and the
        // page URL.
        String body = "{\"body\":\"{\\\"after_open\\\":\\\"go_url\\\",\\\"url\\\":\\\"http://127.0.0.1:18080/h5/renew.html\\\"}\"}";
        Activity push = Robolectric.buildActivity(MfrMessageActivity.class,
                new Intent().putExtra("body", body)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The push activity forwards to SplashActivity and leaves the page in a sticky event with
        // code 1018.
        assertEquals(SplashActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
        EventMessage<?> sticky = EventBus.getDefault().getStickyEvent(EventMessage.class);
        assertEquals(1018, sticky.getCode());
        // The next MainActivity consumes the sticky event: it opens the URL in WebViewActivity and
        // removes the event, which the null check below confirms.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/h5/renew.html", page.getStringExtra("url"));
        assertNull(EventBus.getDefault().getStickyEvent(EventMessage.class));
        // A push with no body must still build without throwing.
        Robolectric.buildActivity(MfrMessageActivity.class, new Intent().putExtra("body", (String) null)).setup();
    }
}
