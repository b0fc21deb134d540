/*
 * Tests cloud storage, the recycle bin and the VIP purchase flow against the server from
 * MineTestSupport, reached through its call helper. A user becomes VIP in three steps: order a
 * package, let TestPayments mark that order paid, then log in again or load MyFragment so the app
 * sees the change. Cloud rows are seeded through the sync endpoint and local rows go straight into
 * ObjectBox. Screens are built directly or from the intents the tests catch.
 */
package com.talvovan.superocr.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talvovan.base.utils.SpHelper;
import com.talvovan.ocr.db.FileEntity;
import com.talvovan.ocr.db.HttpImage;
import com.talvovan.ocr.db.ObjectBox;
import com.talvovan.superocr.R;
import com.talvovan.superocr.widget.VipAdDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.TestPayments;

@RunWith(RobolectricTestRunner.class)
public class CloudVipTest extends MineTestSupport {

    /**
     * Returns -1 while the adapter is not set, so waits on a count stay false until the list is
     * wired.
     */
    private static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    @Test
    public void cloudSwitchIsRevertedForNonVipUsers() throws Exception {
        login("13800138005");
        CloudManagerActivity c = Robolectric.buildActivity(CloudManagerActivity.class,
                new Intent().putExtra("currentStorage", "").putExtra("maxStorage", "")).setup().get();
        // For a non-VIP user the Wi-Fi switch starts on. Tapping it leaves both the switch and the
        // stored flag on, and shows a dialog instead.
        Switch wifi = c.findViewById(R.id.sw_upload_wifi);
        assertTrue(wifi.isChecked());
        wifi.performClick();
        assertTrue(wifi.isChecked());
        assertTrue(SpHelper.INSTANCE.getBoolean("cloudAutoWifi", true));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        clickText(d.getWindow().getDecorView(), "取消");
    }

    @Test
    public void recycleBinListsTheTrashAndDeletesForGood() throws Exception {
        login("13800138006");
        // Two trashed rows are seeded on the server for this user.
        call("api/cloud_storage/sync", "{\"resources\":["
                + "{\"request_id\":\"t1\",\"res_type\":0,\"title\":\"一\",\"update_time\":1,\"is_deleted\":true},"
                + "{\"request_id\":\"t2\",\"res_type\":0,\"title\":\"二\",\"update_time\":2,\"is_deleted\":true}]}");
        FileRecycleActivity r = Robolectric.buildActivity(FileRecycleActivity.class).setup().get();
        RecyclerView list = r.findViewById(R.id.recyclerView);
        until(() -> count(list) == 2);
        // restore is for VIP users only
        click(r, R.id.btn_restore);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // In edit mode the test waits for two bound rows, checks the first, deletes it and
        // confirms. One row then remains, both on screen and in the server's trash.
        tapTitleRight(r); // 编辑
        until(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.image_flage).performClick();
        click(r, R.id.btn_delete);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        until(() -> count(list) == 1);
        assertEquals(1, call("api/cloud_storage/trashed?page=1&pageSize=10&resType=10000", null)
                .getAsJsonArray("result").size());
    }

    @Test
    public void aVipPagesTheTrashRestoresARowAndOpensOneReadOnly() throws Exception {
        login("13800138008");
        // Orders package 1 and marks it paid; the second login picks up the VIP state.
        call("api/pay/order/alipay", "{\"packageId\":\"1\"}");
        assertTrue(TestPayments.markPaid(server, server.lastOrder()));
        login("13800138008"); // the session now says VIP
        // twelve trashed rows, newest first: res_type 0..4 on top, then plain ones
        String png = "\"http://127.0.0.1:18080/files/p.png\"";
        StringBuilder rows = new StringBuilder();
        // Builds rows r12 down to r1 with update_time i, so r12 is newest. type = 12 - i for i >=
        // 8, else 0: r12 is type 0, r11 type 1, r10 type 2, r9 type 3, r8 type 4, and r7 to r1 are
        // type 0. Each row has file, front and back paths and one child page.
        for (int i = 12; i >= 1; i--) {
            int type = i >= 8 ? 12 - i : 0;
            rows.append(i < 12 ? "," : "").append("{\"request_id\":\"r").append(i).append("\",\"res_type\":").append(type)
                    .append(",\"title\":\"废").append(i).append("\",\"update_time\":").append(i).append(",\"is_deleted\":true")
                    .append(",\"file_saved_path\":").append(png).append(",\"front_saved_path\":").append(png)
                    .append(",\"back_saved_path\":").append(png)
                    .append(",\"children\":[{\"request_id\":\"c").append(i).append("\",\"file_saved_path\":").append(png).append("}]}");
        }
        call("api/cloud_storage/sync", "{\"resources\":[" + rows + "]}");
        FileRecycleActivity r = Robolectric.buildActivity(FileRecycleActivity.class).setup().get();
        RecyclerView list = r.findViewById(R.id.recyclerView);
        // The first page holds ten rows, and one load-more adds the last two.
        until(() -> count(list) == 10);

        // load more brings page 2 once
        r.<com.scwang.smart.refresh.layout.SmartRefreshLayout>findViewById(R.id.smart_refresh).autoLoadMore();
        until(() -> count(list) > 10);
        assertEquals(12, count(list));

        // a tap opens the read-only (trash) form of the document's screen
        Class<?>[] screens = {com.talvovan.ocr.DisplayActivity.class, com.talvovan.ocr.MultiPictureActivity.class,
                com.talvovan.ocr.TranslateActivity.class, com.talvovan.ocr.CertificateDisplayActivity.class,
                com.talvovan.ocr.OfficeActivity.class};
        // Positions 0 to 4 hold r12 to r8, types 0 to 4, which match the screens array in order;
        // each open must carry key_flag true.
        for (int i = 0; i < screens.length; i++) {
            int at = i;
            until(() -> list.findViewHolderForAdapterPosition(at) != null);
            list.findViewHolderForAdapterPosition(at).itemView.performClick();
            Intent open = waitStarted(r);
            assertEquals(screens[i].getName(), open.getComponent().getClassName());
            assertTrue(open.getBooleanExtra("key_flag", false));
            // Scrolls on so the next position gets a bound view holder for the wait above.
            list.scrollToPosition(at + 1);
        }

        // restore: the selected row leaves the bin and is back in the cloud list
        tapTitleRight(r); // 编辑
        // Back at the top, row 0 is r12; it is checked and, after the confirm, restored.
        list.scrollToPosition(0);
        until(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_flage).performClick();
        testutil.Waits.pastTapGuard();
        click(r, R.id.btn_restore);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Eleven rows are left in the bin, and the server's cloud list now holds r12 alone.
        until(() -> count(list) == 11);
        com.google.gson.JsonArray cloud = call("api/cloud_storage/list?page=1&pageSize=10&resType=10000", null).getAsJsonArray("result");
        assertEquals(1, cloud.size());
        assertEquals("r12", cloud.get(0).getAsJsonObject().get("request_id").getAsString());
    }

    @Test
    public void aTrashedRowStillOnTheDeviceOpensAgainOnASecondTap() throws Exception {
        login("13800138009");
        // Uploads a small image/png part to the server and keeps the path it returns, so the
        // trashed row points at a file the server stores.
        okhttp3.RequestBody upload = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("file", "p.png",
                okhttp3.RequestBody.create(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, okhttp3.MediaType.get("image/png"))).build();
        String png;
        try (okhttp3.Response up = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(URL + "api/cloud_storage/upload_file")
                .header("token", SpHelper.INSTANCE.get("token")).post(upload).build()).execute()) {
            png = com.google.gson.JsonParser.parseString(up.body().string()).getAsJsonObject().getAsJsonObject("data").get("path").getAsString();
        }
        // Seeds trashed row k1 on the server and a local entity with the same request id and an
        // empty path.
        call("api/cloud_storage/sync", "{\"resources\":[{\"request_id\":\"k1\",\"res_type\":0,\"title\":\"留\","
                + "\"update_time\":1,\"is_deleted\":true,\"file_saved_path\":\"" + png + "\"}]}");
        FileEntity kept = FileEntity.Companion.create("", "留", 0, 0); // still on this device, trashed from another
        kept.setRequestId("k1");
        ObjectBox.INSTANCE.save(FileEntity.class, kept);
        FileRecycleActivity r = Robolectric.buildActivity(FileRecycleActivity.class).setup().get();
        RecyclerView list = r.findViewById(R.id.recyclerView);
        until(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // downloads the page, then opens it
        assertEquals(com.talvovan.ocr.DisplayActivity.class.getName(), waitStarted(r).getComponent().getClassName());
        testutil.Waits.pastTapGuard(); // back from the viewer, the same row again: its page is on disk now
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(com.talvovan.ocr.DisplayActivity.class.getName(), waitStarted(r).getComponent().getClassName());
    }

    @Test
    public void vipPageSellsPackagesThatStayUnpaidUntilTheServerSaysPaid() throws Exception {
        login("13800138007");
        // Opened with FROM_PAGE 5 and VIEW_TYPE 2. The server supplies two packages, five
        // privileges and a current price of 18.0.
        VipActivity v = Robolectric.buildActivity(VipActivity.class,
                new Intent().putExtra("FROM_PAGE", 5).putExtra("VIEW_TYPE", 2)).setup().get();
        RecyclerView meals = v.findViewById(R.id.rv_setMeal);
        until(() -> count(meals) == 2);
        assertEquals(5, count(v.findViewById(R.id.rv_privilege)));
        assertEquals("18.0", ((TextView) v.findViewById(R.id.tv_current_price)).getText().toString());

        // Buying with Alipay here ends in a 支付失败 toast and a VipAdDialog, and the server still
        // reports the user as not VIP.
        click(v, R.id.btn_open_vip_now);
        PopupWindow pop = org.robolectric.Shadows.shadowOf(v.getApplication()).getLatestPopupWindow();
        View order = pop.getContentView();
        order.findViewById(R.id.ll_ali_pay).performClick();
        order.findViewById(R.id.btn_pop_buy_now).performClick();
        waitToast("支付失败");
        until(() -> ShadowDialog.getLatestDialog() instanceof VipAdDialog);
        String no = server.lastOrder();
        assertFalse(call("api/auth/me", null).getAsJsonObject("user").get("isVip").getAsBoolean());

        // Once the order is marked paid, MyFragment in a plain host activity shows 续费会员 and the
        // app stores isVip as true.
        assertTrue(TestPayments.markPaid(server, no));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyFragment.newInstance()).commitNow();
        until(() -> "续费会员".equals(((TextView) host.findViewById(R.id.tv_off)).getText().toString()));
        assertEquals(true, SpHelper.INSTANCE.get("isVip", false));
    }

    /** A scanned page saved on the device and not yet in the cloud. */
    private static void localDoc(android.content.Context c, String title) throws Exception {
        // A 40 by 40 PNG in the cache dir is the page. The entity is type 1, and its HttpImage
        // list holds the same path.
        File png = File.createTempFile("page", ".png", c.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileEntity doc = FileEntity.Companion.create(png.getPath(), title, 1, 0);
        doc.getHttpImage().add(HttpImage.Companion.create(png.getPath()));
        ObjectBox.INSTANCE.save(FileEntity.class, doc);
    }

    /**
     * Returns the server's cloud list as a string, rethrowing exceptions unchecked so the call
     * fits in until lambdas.
     */
    private static String cloudList() {
        try {
            return call("api/cloud_storage/list?page=1&pageSize=20", null).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void vipCloudManagerShowsStorageStoresSwitchesAndUploadsNowAfterConfirmingOffWifi() throws Exception {
        login("13800138008");
        // Package 2 is paid. The storage numbers from api/auth/me must match the current/max text
        // on the cloud screen reached from MyFragment.
        call("api/pay/order/alipay", "{\"packageId\":\"2\"}");
        TestPayments.markPaid(server, server.lastOrder());
        JsonObject storage = call("api/auth/me", null).getAsJsonObject("user").getAsJsonObject("storage");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyFragment.newInstance()).commitNow();
        until(() -> "续费会员".equals(((TextView) host.findViewById(R.id.tv_off)).getText().toString()));
        click(host, R.id.rl_cloud);
        CloudManagerActivity c = Robolectric.buildActivity(CloudManagerActivity.class, waitStarted(host)).setup().get();
        assertEquals(storage.get("current").getAsString() + "/" + storage.get("max").getAsString(),
                ((TextView) c.findViewById(R.id.tv_space_size)).getText().toString());
        TextView hint = c.findViewById(R.id.tv_cloud_hint);
        assertEquals(c.getString(R.string.upload_cloud_auto_hint), hint.getText().toString());

        // on mobile data, not Wi-Fi
        ConnectivityManager cm = c.getSystemService(ConnectivityManager.class);
        // Both the legacy NetworkInfo and the NetworkCapabilities of the active network report
        // cellular, so either kind of check sees mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), cellular);

        localDoc(c, "自动上传");
        Switch wifi = c.findViewById(R.id.sw_upload_wifi), any = c.findViewById(R.id.sw_upload_mobilenet);
        // Turning Wi-Fi-only off and on flips cloudAutoWifi. The any-network switch then sets
        // cloudAutoAny and swaps the hint, and the waiting local document reaches the server.
        wifi.performClick();
        assertFalse(SpHelper.INSTANCE.getBoolean("cloudAutoWifi", true));
        wifi.performClick(); // back on: a sync that waits for Wi-Fi
        assertTrue(SpHelper.INSTANCE.getBoolean("cloudAutoWifi", false));
        any.performClick(); // any network: the sync uploads on mobile data too
        assertTrue(SpHelper.INSTANCE.getBoolean("cloudAutoAny", false));
        assertEquals(c.getString(R.string.upload_cloud_auto_hint_any), hint.getText().toString());
        until(() -> cloudList().contains("自动上传"));

        localDoc(c, "立即上传");
        // On mobile data, upload-now first asks for confirmation, then shows 上传中, and the second
        // document appears in the cloud list.
        click(c, R.id.ll_upload_cloud_now);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        clickText(confirm.getWindow().getDecorView(), "确定");
        waitToast("上传中");
        until(() -> cloudList().contains("立即上传"));
    }
}
