/*
 * Drives VipActivity purchase flows under Robolectric against the local server, with payment
 * outcomes set through TestPayments. The WeChat pieces are set up by hand: a package installed
 * into the shadow package manager, a hand-built pay response, and a content provider. Before each
 * test, VipActivity instances left registered on the default EventBus are removed by reflection,
 * so only the page under test reacts to pay and offer events. Helpers open the page, count adapter
 * items, read the order pop-up and choose a package. Tests check server.orderInfo strings that
 * read as payment type, package number, amount and state, e.g. "alipay 2 78.00 unpaid".
 */
package com.talvovan.superocr.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talvovan.base.utils.SpHelper;
import com.talvovan.superocr.R;
import com.talvovan.superocr.login.OneKeyLoginActivity;
import com.talvovan.superocr.utils.ChannelUtil;
import com.talvovan.superocr.widget.VipAdDialog;
import com.talvovan.superocr.widget.VipFinishDialog;
import com.talvovan.superocr.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import stubserver.TestPayments;

@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest extends MineTestSupport {
    private static final String WX = "com.tencent.mm";

    @Before
    public void dropVipPagesLeftOpen() throws Exception {
        // VipActivity pages left open by earlier tests would answer the pay and offer events too
        Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        for (Object s : new ArrayList<>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
            if (s instanceof VipActivity) EventBus.getDefault().unregister(s);
        }
    }

    private static ActivityController<VipActivity> vip() {
        // Each call builds and sets up a new page with the same extras, and returns the controller
        // so a test can pause and resume it.
        return Robolectric.buildActivity(VipActivity.class, new Intent().putExtra("FROM_PAGE", 5).putExtra("VIEW_TYPE", 2)).setup();
    }

    private static int count(View rv) {
        RecyclerView.Adapter<?> a = ((RecyclerView) rv).getAdapter();
        // -1 means no adapter is set yet, which keeps "not loaded" apart from a loaded but empty
        // list (0).
        return a == null ? -1 : a.getItemCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The order pop-up's content, or null while none is shown. */
    private static View order(Activity a) {
        PopupWindow p = shadowOf(a.getApplication()).getLatestPopupWindow();
        // null while no pop-up has been shown or the latest one is dismissed, so until conditions
        // can poll on it.
        return p == null || !p.isShowing() ? null : p.getContentView();
    }

    private static void buy(VipActivity v, int payRow) {
        click(v, R.id.btn_open_vip_now);
        // order(v) is read again at each step; if the pop-up is not showing, it returns null and
        // the tap throws NullPointerException.
        order(v).findViewById(payRow).performClick();
        order(v).findViewById(R.id.btn_pop_buy_now).performClick();
    }

    /** The second package card, 年度会员 (98 yuan, no contract), once the coupons have come too. */
    private static void chooseYearCard(VipActivity v) {
        RecyclerView meals = v.findViewById(R.id.rv_setMeal);
        // Cards and coupons load separately, so the second card is tapped again on each poll, once
        // exactly two cards are laid out, until the discount label shows the card's coupon.
        until(() -> {
            if (meals.getChildCount() == 2) meals.getChildAt(1).findViewById(R.id.rl_root).performClick();
            return "年卡立减10元".equals(v.getTvDiscount().getText().toString());
        });
    }

    @Test
    public void loggedOutThePageAsksForLoginFirstHoldsOnBackAndCopesWithNoPackages() throws Exception {
        ActivityController<VipActivity> c = vip();
        VipActivity v = c.get();
        until(() -> count(v.findViewById(R.id.rv_setMeal)) == 2);
        // each resume fetches the content again: the rows are replaced, not added
        TextView price = v.findViewById(R.id.tv_current_price);
        // The price is blanked, so the wait below sees the value written again by the fetch that
        // the resume triggers.
        price.setText("");
        c.pause().resume();
        until(() -> "18.0".equals(price.getText().toString()));
        // Five privileges and two recommendation rows must still be there after the second fetch,
        // with none added twice.
        assertEquals(5, count(v.findViewById(R.id.rv_privilege)));
        assertEquals(2, count(v.findViewById(R.id.rv_recommend_user)));

        // first back: the back-retain offer (popup position 5: package 3)
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back shows the retain offer instead of closing the page.
        v.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        until(() -> ShadowDialog.getLatestDialog() instanceof VipFinishDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ad_content).performClick();
        until(() -> order(v) != null && "限时特惠年卡".equals(text(order(v), R.id.tv_package_name)));
        // Buying while logged out sends the user to one-key login with fromType "vip" and creates
        // no order on the server.
        order(v).findViewById(R.id.btn_pop_buy_now).performClick();
        Intent login = waitStarted(v);
        assertEquals(OneKeyLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("vip", login.getStringExtra("fromType"));
        assertEquals(null, server.lastOrder());
        // A second back closes the page, so the offer is shown only once.
        v.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(v.isFinishing());

        // a channel that sells no packages: privileges show, no cards, no crash
        Field channel = ChannelUtil.class.getDeclaredField("sChannel");
        channel.setAccessible(true);
        Object was = channel.get(null);
        channel.set(null, "nopackages");
        try {
            VipActivity empty = vip().get();
            until(() -> count(empty.findViewById(R.id.rv_privilege)) == 2);
            // 0 rather than -1: the card adapter is set, but the channel has no packages.
            assertEquals(0, count(empty.findViewById(R.id.rv_setMeal)));
            assertEquals("暂无优惠券", empty.getTvDiscount().getText().toString());
        } finally {
            channel.set(null, was);
        }
    }

    @Test
    public void aCouponPickedInTheSelectorPricesTheOrder() throws Exception {
        login("13800138021");
        VipActivity v = vip().get();
        chooseYearCard(v);
        // The year card costs 98 and its coupon takes 10, so the page shows 98 − 10 = 88.0.
        assertEquals("88.0", ((TextView) v.findViewById(R.id.tv_current_price)).getText().toString());

        v.getTvDiscount().performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rows = d.findViewById(R.id.recycler);
        // The selector lists two coupons; the second is picked and confirmed.
        until(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).findViewById(R.id.rootLayout).performClick();
        d.findViewById(R.id.btn_sure).performClick();
        assertEquals("年卡立减20元", v.getTvDiscount().getText().toString());
        assertEquals("共减20元", v.getTvDiscounHint().getText().toString());
        // With the 20-yuan coupon: 98 − 20 = 78.0, and the same price reaches the order pop-up.
        assertEquals("78.0", ((TextView) v.findViewById(R.id.tv_current_price)).getText().toString());

        click(v, R.id.btn_open_vip_now);
        assertEquals("78.0", text(order(v), R.id.tv_pop_price));
        order(v).findViewById(R.id.ll_ali_pay).performClick();
        order(v).findViewById(R.id.btn_pop_buy_now).performClick();
        waitToast("支付失败");
        // The server recorded an Alipay order for package 2 at 78.00 that stays unpaid, while the
        // app shows the payment-failed toast.
        assertEquals("alipay 2 78.00 unpaid", server.orderInfo(server.lastOrder()));

        // the monthly card has no coupon: none stays chosen for its order
        ((RecyclerView) v.findViewById(R.id.rv_setMeal)).getChildAt(0).findViewById(R.id.rl_root).performClick();
        // Switching to the monthly card drops the chosen coupon, and its order is priced at the
        // plain 18.0.
        assertEquals("暂无优惠券", v.getTvDiscount().getText().toString());
        // Waits until the repeat-tap guard on the buy button has passed, so this second tap is not
        // dropped.
        testutil.Waits.pastTapGuard();
        click(v, R.id.btn_open_vip_now);
        assertEquals("18.0", text(order(v), R.id.tv_pop_price));
    }

    private static void exchange(VipActivity v, String code) {
        // tapTitleRight taps the title's right-hand text, which opens the exchange dialog read
        // below.
        tapTitleRight(v);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_code)).setText(code);
        d.findViewById(R.id.btn_exchange).performClick();
    }

    @Test
    public void anExchangeCodeIsCheckedByTheServerAndGrantsItsPackage() throws Exception {
        login("13800138022");
        JsonObject me = call("api/auth/me", null).getAsJsonObject("user");
        // The server's showExchangeCode power decides whether the title shows the exchange entry.
        SpHelper.INSTANCE.put("hasCode", me.getAsJsonObject("powers").get("showExchangeCode").getAsBoolean()); // as MyFragment stores it
        VipActivity v = vip().get();
        TextView right = v.findViewById(R.id.tv_right);
        assertEquals("福利兑换", right.getText().toString());

        // The server issues a valid code for package "2"; the other code tried below is rejected.
        TestPayments.issueExchangeCode(server, "NIAN-2026-OCR", "2");
        exchange(v, "NIAN-2026-XXX");
        waitToast("兑换码无效或已使用");
        testutil.Waits.pastTapGuard(); // the title text and the dialog button drop taps within a second
        exchange(v, "NIAN-2026-OCR");
        // After a successful exchange, the exchange entry is hidden.
        until(() -> right.getVisibility() != View.VISIBLE);
        me = call("api/auth/me", null).getAsJsonObject("user");
        assertTrue(me.get("isVip").getAsBoolean());
        // The granted package runs twelve months from today.
        assertEquals(LocalDate.now().plusMonths(12).toString(), me.get("expiredAt").getAsString());
    }

    /** Makes the WeChat app present as the SDK checks it: its package, signature and pay entry. */
    private static void installWeChat() throws Exception {
        // The SDK's expected signature is read from its own class, so the installed package passes
        // the SDK's signature check.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = WX;
        p.signatures = new Signature[] {new Signature((String) sig.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = WX;
        p.applicationInfo.metaData = new Bundle();
        // The SDK reads this metadata entry to find the pay entry class in the WeChat package.
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WX + ".PayEntry");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** WeChat hands the pay result to the app's WXPayEntryActivity, as its SDK protocol has it. */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The extras follow the SDK's message format. The checksum is computed by the SDK's own
        // routine over the content, SDK version and package, so WXPayEntryActivity accepts the
        // message.
        Intent i = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", WX).putExtra("_mmessage_content", "pay").putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("pay", 1, WX));
        // The entry activity handles the response in onCreate and finishes straight away.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, i).create().get().isFinishing());
    }

    @Test
    public void weChatPayOrderStaysUnpaidAndItsResultReachesTheVipPage() throws Exception {
        login("13800138023");
        installWeChat();
        VipActivity v = vip().get();
        chooseYearCard(v);
        buy(v, R.id.ll_wx_pay);
        Intent toWeChat = waitStarted(v);
        // The pay request goes to the WeChat package, with a PayReq packed into the intent extras.
        assertEquals(WX, toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        String no = server.lastOrder();
        // The server uses the order number as the prepay id.
        assertEquals(no, req.prepayId);
        // A WeChat order for package 2 at 98 − 10 = 88.00, still unpaid.
        assertEquals("wechat 2 88.00 unpaid", server.orderInfo(no));

        // A cancelled payment shows the cancel toast and then the pay-retain offer.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        waitToast("支付取消");
        // the pay-retain offer (popup position 1: package 3) opens its order
        until(() -> ShadowDialog.getLatestDialog() instanceof VipAdDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ad_content).performClick();
        until(() -> order(v) != null && "限时特惠年卡".equals(text(order(v), R.id.tv_package_name)));
        // The offer's order pop-up is dismissed, so the next results arrive with no pop-up open.
        shadowOf(v.getApplication()).getLatestPopupWindow().dismiss();

        weChatAnswers(BaseResp.ErrCode.ERR_COMM);
        waitToast("支付失败");
        assertFalse(call("api/auth/me", null).getAsJsonObject("user").get("isVip").getAsBoolean());

        // The order is marked paid on the server first, so the page's check after ERR_OK finds it
        // paid.
        assertTrue(TestPayments.markPaid(server, no));
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        waitToast("支付成功");
        RecyclerView meals = v.findViewById(R.id.rv_setMeal);
        // After payment the cards are fetched again, and the year card now comes first.
        until(() -> meals.getChildCount() == 2 && "年度会员".equals(text(meals.getChildAt(0), R.id.tv_date)));
        assertEquals(true, SpHelper.INSTANCE.get("isVip", false));
    }

    /** Stands in for the WeChat app's provider, through which the SDK opens the contract-signing page. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * volatile because query may run on a different thread from the one that polls signing in
         * until.
         */
        static volatile String[] signing;

        @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            // Only the signing-page query is recorded, with its selection arguments; every query
            // returns a null cursor.
            if (uri.getPath().endsWith("openBusinessWebview")) signing = args;
            return null;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void weChatContractSigningOpensTheSigningPageAndLeavesTheUserUnpaid() throws Exception {
        login("13800138024");
        installWeChat();
        // The static field is reset, so a value from an earlier test cannot satisfy the wait
        // below.
        WeChatProvider.signing = null;
        // The provider is registered under the authority the SDK queries to open the signing page.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        VipActivity v = vip().get();
        until(() -> count(v.findViewById(R.id.rv_setMeal)) == 2); // 连续包月 (canContract) comes first
        // The monthly contract card is the one chosen when buy is tapped, so the request goes to
        // signing instead of a one-off payment.
        buy(v, R.id.ll_wx_pay);
        until(() -> WeChatProvider.signing != null);
        String no = server.lastOrder();
        // The order is a contract for package 1 at 18.00 and stays unpaid after signing opens.
        assertEquals("contract 1 18.00 unpaid", server.orderInfo(no));
        // The signing request carries the order number as pre_entrustweb_id.
        assertTrue(Arrays.toString(WeChatProvider.signing).contains("\"pre_entrustweb_id\":\"" + no + "\""));
        assertFalse(call("api/auth/me", null).getAsJsonObject("user").get("isVip").getAsBoolean());
    }
}
