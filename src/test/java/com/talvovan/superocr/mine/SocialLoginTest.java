/*
 * Runs the social-login flows under Robolectric, with ShadowUMShareAPI replacing UMShareAPI's
 * getPlatformInfo so that each tap gets the account a test queued with answerNext. One test checks
 * that one-key login falls back to SMS login and keeps fromType. The other walks an unknown QQ
 * account through phone binding and code entry to the main screen. It then binds a WeChat account
 * to the same user on the server, logs out, and logs in with WeChat without a phone.
 */
package com.talvovan.superocr.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.talvovan.base.utils.SpHelper;
import com.talvovan.superocr.MainActivity;
import com.talvovan.superocr.R;
import com.talvovan.superocr.login.OneKeyLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import stubserver.StubServer;

/**
 * Robolectric applies shadows only to instrumented classes, so the Umeng package has to be listed
 * for ShadowUMShareAPI to take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUMShareAPI.class, instrumentedPackages = "com.umeng.socialize")
public class SocialLoginTest extends MineTestSupport {

    @Test
    public void oneKeyLoginWithoutCarrierTokenFallsBackToSmsLogin() {
        OneKeyLoginActivity a = Robolectric.buildActivity(OneKeyLoginActivity.class,
                new Intent().putExtra("fromType", "vip")).setup().get();
        // With no carrier token in the test environment, the one-key screen starts the SMS login
        // screen with the same fromType and finishes itself.
        Intent next = waitStarted(a);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("vip", next.getStringExtra("fromType"));
        assertTrue(a.isFinishing());
    }

    /** Taps WeChat or QQ on the login screen while the platform answers with this account. */
    private static Intent socialLogin(String button, String uid, String name) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("fromType", "home")).setup().get();
        CheckBox cb = a.findViewById(R.id.cb_agreement);
        // The agreement box appears only after the screen has loaded, so the test waits for it
        // before checking it.
        until(() -> cb.getVisibility() == android.view.View.VISIBLE);
        // The box is checked before any sign-in button is tapped.
        cb.setChecked(true);
        // answerNext is consumed by the next getPlatformInfo call, so only one sign-in gets this
        // account; any later one receives an error.
        ShadowUMShareAPI.answerNext(Map.of("unionid", uid, "name", name, "iconurl", URL + "img/" + uid + ".png"));
        // Any value other than "qq" taps the WeChat button.
        click(a, button.equals("qq") ? R.id.image_qq : R.id.image_weixin);
        return waitStarted(a);
    }

    @Test
    public void newSocialAccountBindsAPhoneAndABoundOneLogsStraightIn() throws Exception {
        // a QQ account the server does not know: bind a phone first
        Intent bind = socialLogin("qq", "qq-openid-1", "QQ用户");
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The id the server returns for the unbound account travels in the intent, so the binding
        // can be finished after the code is checked.
        String unionId = bind.getStringExtra("socialUnionId");
        assertTrue(unionId.length() > 0);
        BindPhoneActivity b = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
        ((EditText) b.findViewById(R.id.et_phone)).setText("13800138020");
        click(b, R.id.tv_send);
        Intent input = waitStarted(b);
        assertEquals(unionId, input.getStringExtra("socialUnionId"));
        InputCodeActivity code = Robolectric.buildActivity(InputCodeActivity.class, input).setup().get();
        ClipboardManager cm = (ClipboardManager) code.getSystemService(Context.CLIPBOARD_SERVICE);
        // StubServer.lastCode returns the code the server issued for that phone, which the test
        // pastes through the clipboard into the first code box.
        cm.setPrimaryClip(ClipData.newPlainText("code", StubServer.lastCode("13800138020")));
        ((EditText) code.findViewById(R.id.et_one)).onTextContextMenuItem(android.R.id.paste);
        click(code, R.id.tv_send);
        // Login state is written asynchronously after the code check, so the test waits for it
        // before reading the started screen.
        until(() -> (Boolean) SpHelper.INSTANCE.get("login_state", false));
        assertEquals(MainActivity.class.getName(), waitStarted(code).getComponent().getClassName());
        // The server's account info lists the QQ name under socialites, while wechat is still an
        // empty string.
        JsonObject so = call("api/auth/info", null).getAsJsonObject("socialites");
        assertEquals("QQ用户", so.get("qq").getAsString());
        assertEquals("", so.get("wechat").getAsString());

        // a WeChat account already bound to this user logs in without a phone
        String userId = SpHelper.INSTANCE.get("userId");
        // The WeChat uid is bound through the API while the QQ user is still logged in, so it
        // belongs to that user.
        call("api/socialite/bind/social", "{\"uid\":\"wx-union-1\",\"socialType\":\"wechat\",\"name\":\"微信用户\",\"iconurl\":\"\"}");
        // Logging out clears the local session, so the next login has to go through WeChat alone.
        com.talvovan.ocr.utils.UserLogoutKt.logout();
        Intent main = socialLogin("wechat", "wx-union-1", "微信用户");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(true, SpHelper.INSTANCE.get("login_state", false));
        assertEquals(userId, SpHelper.INSTANCE.get("userId"));
    }
}
