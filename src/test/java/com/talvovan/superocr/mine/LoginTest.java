/*
 * Drives the SMS login flow through the real activities against StubServer, with SpHelper
 * preferences and OcrService's base URL reset before each test by MineTestSupport. openLogin
 * builds LoginActivity and waits for the agreement checkbox to appear, sendCode fills the form,
 * taps send and builds InputCodeActivity from the intent LoginActivity started, and paste pastes a
 * code from the clipboard into the first box. The tests check the stored session after a correct
 * code, the toasts for a missing agreement and a short number, and the resend countdown followed
 * by a wrong code.
 */
package com.talvovan.superocr.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talvovan.base.utils.SpHelper;
import com.talvovan.ocr.service.OcrService;
import com.talvovan.superocr.MainActivity;
import com.talvovan.superocr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends MineTestSupport {
    /**
     * Eleven digits; the format test drops one digit so the number fails validation.
     */
    private static final String PHONE = "13800138000";

    private LoginActivity openLogin() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("fromType", "home")).setup().get();
        // /svc/audit/modules lists "login": ticking the agreement becomes mandatory
        CheckBox cb = a.findViewById(R.id.cb_agreement);
        // The checkbox only turns visible after the server's reply is handled, so until idles the
        // main looper in steps until it does.
        until(() -> cb.getVisibility() == View.VISIBLE);
        return a;
    }

    private InputCodeActivity sendCode(LoginActivity a) {
        ((CheckBox) a.findViewById(R.id.cb_agreement)).setChecked(true);
        ((EditText) a.findViewById(R.id.et_phone)).setText(PHONE);
        click(a, R.id.tv_send);
        // waitStarted takes the started intent off the queue, so a later waitStarted on the same
        // activity sees only a newer start.
        Intent next = waitStarted(a);
        assertEquals(InputCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("phone"));
        // Building from the started intent carries the phone extra into the code screen just as a
        // real launch would.
        return Robolectric.buildActivity(InputCodeActivity.class, next).setup().get();
    }

    private static void paste(InputCodeActivity a, String code) {
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("code", code));
        ((EditText) a.findViewById(R.id.et_one)).onTextContextMenuItem(android.R.id.paste);
    }

    @Test
    public void phoneLoginStoresTheSessionAndOpensMain() {
        InputCodeActivity code = sendCode(openLogin());
        // a six-digit code pasted into the first box is spread over the six boxes
        paste(code, StubServer.lastCode(PHONE));
        // substring(5) is the sixth digit: for a code 482913 the sixth box must hold 3, which
        // shows the paste was spread and not left in one box.
        assertEquals(StubServer.lastCode(PHONE).substring(5), ((EditText) code.findViewById(R.id.et_six)).getText().toString());
        click(code, R.id.tv_send);
        // login_state is written only after the server answers the code check, so it is polled
        // rather than read once.
        until(() -> (Boolean) SpHelper.INSTANCE.get("login_state", false));
        // The stored token and the one OcrService sends must be the same value.
        assertEquals(SpHelper.INSTANCE.get("token"), OcrService.token);
        assertTrue(OcrService.token.length() > 0);
        assertEquals(PHONE, SpHelper.INSTANCE.get("mobile"));
        assertEquals(MainActivity.class.getName(), waitStarted(code).getComponent().getClassName());
        until(code::isFinishing);
    }

    @Test
    public void agreementAndNumberFormatAreChecked() {
        LoginActivity a = openLogin();
        ((EditText) a.findViewById(R.id.et_phone)).setText(PHONE);
        click(a, R.id.tv_send);
        waitToast("请阅读并勾选《用户协议》和《隐私条款》");
        // A second, fresh activity keeps the first attempt's state out of the number check.
        LoginActivity b = openLogin();
        ((CheckBox) b.findViewById(R.id.cb_agreement)).setChecked(true);
        ((EditText) b.findViewById(R.id.et_phone)).setText("1380013800");
        click(b, R.id.tv_send);
        waitToast("手机号不合法");
        // No code was recorded for PHONE: the first tap lacked the agreement and the second number
        // had ten digits, so neither request reached the server.
        assertNull(StubServer.lastCode(PHONE));
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertNull(shadowOf(b).peekNextStartedActivity());
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndANewCodeCanBeSentAfterAMinute() {
        InputCodeActivity code = sendCode(openLogin());
        TextView resend = code.findViewById(R.id.tv_time);
        until(() -> resend.getText().toString().equals("59s后重发"));
        // Moves the main looper clock sixty seconds at once, so the whole countdown runs out in
        // one step.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("重新发送", resend.getText().toString());
        resend.performClick(); // the server's answer to the resend starts the countdown again
        until(() -> resend.getText().toString().equals("59s后重发"));
        // Picks a code that surely differs from the real one: if the server sent 000000 the test
        // sends 111111, otherwise 000000.
        String wrong = StubServer.lastCode(PHONE).equals("000000") ? "111111" : "000000";
        paste(code, wrong);
        click(code, R.id.tv_send);
        waitToast("验证码错误或已过期");
        // A rejected code leaves the session flag as the setup wrote it.
        assertEquals(false, SpHelper.INSTANCE.get("login_state", false));
    }
}
