/*
 * Hosts MyFragment in a bare AppCompatActivity and checks its header and rows for three account
 * states: logged out, logged in through MineTestSupport.login, and VIP after a year order marked
 * paid on the server. openMine sets the host field that text and opened read, so those helpers
 * work only after openMine. opened clicks a view and returns the class name of the activity that
 * click started. The header is filled after server replies, so its first value in each test is
 * awaited with until.
 */
package com.talvovan.superocr.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.talvovan.base.entity.EventMessage;
import com.talvovan.base.utils.EventBusUtils;
import com.talvovan.superocr.R;
import com.talvovan.superocr.login.OneKeyLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TestPayments;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends MineTestSupport {
    private AppCompatActivity host;

    private MyFragment openMine() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyFragment f = MyFragment.newInstance();
        // commitNow attaches the fragment before returning, so its views can be found on the host
        // right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private String opened(int row) {
        host.findViewById(row).performClick();
        // Each call takes its start off the queue, so consecutive opened calls each see only their
        // own click's activity.
        return waitStarted(host).getComponent().getClassName();
    }

    @Test
    public void loggedOutHeaderInvitesLoginAndRowsAskForIt() {
        openMine();
        until(() -> text(R.id.tv_userName).equals("立即登录"));
        assertEquals("立即开通", text(R.id.tv_off));
        // the privilege count comes from /svc/vip/content (five interests, the first is the badge)
        String count = host.getString(R.string.my_vip_privilege, 4);
        until(() -> count.equals(text(R.id.tv_expire)));
        // While logged out, feedback and cloud lead to the login screen; problem, about, VIP and
        // settings open directly.
        assertEquals(OneKeyLoginActivity.class.getName(), opened(R.id.rl_feedback));
        assertEquals(OneKeyLoginActivity.class.getName(), opened(R.id.rl_cloud));
        assertEquals(CommonProblemActivity.class.getName(), opened(R.id.rl_problem));
        assertEquals(AboutUsActivity.class.getName(), opened(R.id.about_us));
        assertEquals(VipActivity.class.getName(), opened(R.id.tv_off));
        assertEquals(SettingActivity.class.getName(), opened(R.id.iv_right));
    }

    @Test
    public void loggedInHeaderShowsTheAccountUntilLogout() throws Exception {
        // Login runs before openMine so the fragment finds the stored session when it is created.
        JsonObject user = login("13800138001");
        openMine();
        until(() -> text(R.id.tv_login_tips).equals("ID:" + user.get("userId").getAsString()));
        assertEquals(user.get("name").getAsString(), text(R.id.tv_userName));
        assertEquals("立即开通", text(R.id.tv_off));
        assertEquals(FeedBackActivity.class.getName(), opened(R.id.rl_feedback));
        assertEquals(CloudManagerActivity.class.getName(), opened(R.id.rl_cloud));
        assertEquals(UserInfoActivity.class.getName(), opened(R.id.rl_head));

        // Logout clears the session, then event 1010 is posted for the already shown fragment to
        // redraw its header.
        com.talvovan.ocr.utils.UserLogoutKt.logout();
        EventBusUtils.INSTANCE.post(new EventMessage<>(1010));
        until(() -> text(R.id.tv_userName).equals("立即登录"));
        assertEquals("登陆后享受更多功能", text(R.id.tv_login_tips));
    }

    @Test
    public void vipHeaderShowsBadgeYearMarkExpiryAndRenewal() throws Exception {
        login("13800138002");
        call("api/pay/order/alipay", "{\"packageId\":\"2\"}"); // a year package, paid on the server
        TestPayments.markPaid(server, server.lastOrder());
        // Expiry is read from the server after payment, so the header is compared with the
        // server's own value rather than a computed date.
        String expiry = call("api/auth/me", null).getAsJsonObject("user").get("expiredAt").getAsString();
        openMine();
        until(() -> text(R.id.tv_off).equals("续费会员"));
        assertEquals(expiry, text(R.id.tv_expire));
        assertEquals(View.VISIBLE, host.findViewById(R.id.iv_vip).getVisibility());
        ImageView mark = host.findViewById(R.id.iv_year);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // getCreatedFromResId proves the year mark is the ic_year drawable and not just some
        // visible image.
        assertEquals(R.drawable.ic_year, shadowOf(mark.getDrawable()).getCreatedFromResId());
        String count = host.getString(R.string.is_vip_privilege, 4);
        until(() -> count.equals(text(R.id.tv_vip)));
    }
}
