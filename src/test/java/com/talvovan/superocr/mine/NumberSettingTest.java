/*
 * Exercises the account settings screen against StubServer, with ShadowUMShareAPI replacing the
 * social sign-in classes in com.umeng.socialize. The tests cover binding and unbinding the two
 * social rows and logging out, cancelling an account as a VIP and as an ordinary user, and
 * changing the phone number in two screens. Each test logs in first, because open waits until the
 * phone row shows that user's number from the server. tap waits out the shared tap guard before
 * each row click, and confirm presses a button by its text in the latest dialog.
 */
package com.talvovan.superocr.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talvovan.base.utils.SpHelper;
import com.talvovan.superocr.MainActivity;
import com.talvovan.superocr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.StubServer;
import stubserver.TestPayments;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUMShareAPI.class, instrumentedPackages = "com.umeng.socialize")
public class NumberSettingTest extends MineTestSupport {

    private static NumberSettingActivity open(String mobile) {
        NumberSettingActivity a = Robolectric.buildActivity(NumberSettingActivity.class).setup().get();
        until(() -> mobile.equals(text(a, R.id.tv_phone_number)));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows share one click throttle of a second of wall-clock time: let it pass, then tap. */
    private static void tap(Activity a, int id) {
        // Without this wait, a second tap within one second of the last would be swallowed by the
        // shared throttle.
        testutil.Waits.pastTapGuard();
        click(a, id);
    }

    private static void confirm(String button) {
        // clickText walks the whole decor view and clicks every TextView whose text matches, not
        // just the first.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    private static void install(Activity a, String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        // A PackageInfo with only a package name is enough to register it as installed in the
        // shadow package manager.
        shadowOf(a.getPackageManager()).installPackage(p);
    }

    @Test
    public void bindUnbindSocialAccountsAndLogOut() throws Exception {
        login("13800138030");
        NumberSettingActivity a = open("13800138030");
        assertEquals("尚未绑定", text(a, R.id.tv_wechat_number));
        assertEquals("尚未绑定", text(a, R.id.tv_qq_number));
        tap(a, R.id.rl_wechat_number);
        waitToast("您还没有安装微信");
        tap(a, R.id.rl_qq_number);
        waitToast("您还没有安装QQ");

        install(a, "com.tencent.mm");
        install(a, "com.tencent.mobileqq");
        // The map holds the profile fields the next social sign-in is to return; its name is what
        // the row shows once bound.
        ShadowUMShareAPI.answerNext(Map.of("unionid", "wx-2", "name", "微信昵称", "iconurl", ""));
        tap(a, R.id.rl_wechat_number);
        until(() -> text(a, R.id.tv_wechat_number).equals("微信昵称"));
        ShadowUMShareAPI.answerNext(Map.of("unionid", "qq-2", "name", "QQ昵称", "iconurl", ""));
        tap(a, R.id.rl_qq_number);
        until(() -> text(a, R.id.tv_qq_number).equals("QQ昵称"));
        // Binding the second row leaves the first row's name as it was.
        assertEquals("微信昵称", text(a, R.id.tv_wechat_number));

        // a bound row asks before unbinding
        tap(a, R.id.rl_qq_number);
        // Cancelling leaves the row bound, so the next tap asks again and this time confirms.
        confirm("取消");
        tap(a, R.id.rl_qq_number);
        confirm("确定");
        until(() -> text(a, R.id.tv_qq_number).equals("尚未绑定"));
        // The server's stored value for the unbound row is emptied, not only the label.
        assertEquals("", call("api/auth/info", null).getAsJsonObject("socialites").get("qq").getAsString());
        assertEquals("微信昵称", text(a, R.id.tv_wechat_number));

        tap(a, R.id.btn_logout);
        // Logout clears the preferences before this line runs, so no wait is needed before reading
        // them.
        assertEquals(false, SpHelper.INSTANCE.get("login_state", true));
        assertEquals("", SpHelper.INSTANCE.get("token"));
        assertEquals(MainActivity.class.getName(), waitStarted(a).getComponent().getClassName());
    }

    @Test
    public void cancelAccountShowsReasonsOrCancelsAfterTwoConfirmations() throws Exception {
        // a VIP user may not cancel: the reasons show and support is the QQ group
        login("13800138031");
        call("api/pay/order/alipay", "{\"packageId\":\"1\"}");
        assertTrue(TestPayments.markPaid(server, server.lastOrder()));
        NumberSettingActivity vip = open("13800138031");
        tap(vip, R.id.btn_cancel);
        // The title is checked too, because a request's loading dialog can be the latest dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && "注销用户".equals(dialogTitle()));
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_tips);
        assertEquals("会员权益尚未到期", tips.getText().toString());
        confirm("联系客服注销");
        // The started intent's data string carries the group key URL-encoded, hence the %3D for
        // the equals sign.
        assertTrue(waitStarted(vip).getDataString().endsWith("k%3Dstub-qq-group-key"));

        // A second, ordinary user, who goes through both confirmation dialogs.
        String userId = login("13800138032").get("userId").getAsString();
        NumberSettingActivity a = open("13800138032");
        tap(a, R.id.btn_cancel);
        until(() -> ShadowDialog.getLatestDialog().isShowing() && "注销用户".equals(dialogTitle()));
        confirm("继续注销");
        assertEquals("确认注销", dialogTitle());
        confirm("确认注销");
        waitToast("账号已注销");
        // The screen is already finishing when the success toast shows.
        assertTrue(a.isFinishing());
        assertEquals(false, SpHelper.INSTANCE.get("login_state", true));
        // the server no longer knows the account: the same phone signs up anew
        assertNotEquals(userId, login("13800138032").get("userId").getAsString());
    }

    private static String dialogTitle() {
        // the loading dialog of a request has no title
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        // A null title makes the equality checks in the callers false, so the wait keeps going.
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void changePhoneInTwoSteps() throws Exception {
        login("13800138033");
        NumberSettingActivity a = open("13800138033");
        tap(a, R.id.rl_phone_number);
        GetCodeActivity g = Robolectric.buildActivity(GetCodeActivity.class, waitStarted(a)).setup().get();
        // The number is masked to its first three and last five digits with five stars between.
        assertEquals("138*****38033", text(g, R.id.tv_phone_number));
        click(g, R.id.btn_getCode);
        // The code exists only once the server has handled the request, so it is polled.
        until(() -> StubServer.lastCode("13800138033") != null);
        ((EditText) g.findViewById(R.id.et_code)).setText(StubServer.lastCode("13800138033"));
        click(g, R.id.btn_next);
        Intent step2 = waitStarted(g);
        // The session id from the first step is passed on for the second.
        assertTrue(step2.getStringExtra("sessionId").length() > 0);

        // ChangeBindActivity finds its title bar by the fixed id 2131231631
        ChangeBindActivity c = Robolectric.buildActivity(ChangeBindActivity.class, step2).setup().get();
        ((EditText) c.findViewById(R.id.et_number)).setText("13900139033");
        click(c, R.id.btn_getCode);
        until(() -> StubServer.lastCode("13900139033") != null);
        ((EditText) c.findViewById(R.id.et_code)).setText(StubServer.lastCode("13900139033"));
        click(c, R.id.btn_bind_now);
        // Binding the new number returns to the settings screen and closes the bind screen.
        assertEquals(NumberSettingActivity.class.getName(), waitStarted(c).getComponent().getClassName());
        assertTrue(c.isFinishing());
        // The server now holds the new number for this account, and the old token still works for
        // this call.
        assertEquals("13900139033", call("api/auth/info", null).get("mobile").getAsString());
    }
}
