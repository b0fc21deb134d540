/*
 * Robolectric tests for the File tab. Helpers seed ObjectBox with FileEntity rows, show the
 * fragment through TabHost, and tap rows, menus and popups. Results are then read from the
 * adapter's data or re-read from the store. Cloud tests start a StubServer on port 18080 and drive
 * its login and sync endpoints with OkHttp. They copy the session into SpHelper before the tab is
 * shown, so the fragment starts as a logged-in VIP, and each one stops its server in finally. The
 * EventBus subscriber records codes only while a test has registered this instance.
 */
package com.talvovan.superocr.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovan.base.entity.EventMessage;
import com.talvovan.base.utils.SpHelper;
import com.talvovan.ocr.db.FileEntity;
import com.google.gson.JsonParser;
import com.talvovan.ocr.db.ObjectBox;
import com.talvovan.ocr.entity.IntentData;
import com.talvovan.superocr.R;
import com.talvovan.superocr.login.OneKeyLoginActivity;
import com.talvovan.superocr.mine.VipActivity;
import com.talvovan.superocr.widget.AdDialog;
import com.talvovan.superocr.widget.PosDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;
import testutil.TabHost;
import testutil.Waits;

@RunWith(RobolectricTestRunner.class)
public class FileFragmentTest {
    /**
     * Codes of every EventMessage delivered to on() while this instance is registered;
     * scanButtonAsksForLoginThenVip reads its last entry.
     */
    private final List<Integer> posted = new ArrayList<>();

    /**
     * EventBus finds this handler through the annotation, and register(this) needs at least one
     * such public method in the class.
     */
    @Subscribe
    public void on(EventMessage<?> event) {
        posted.add(event.getCode());
    }

    /**
     * Image path for a document inside the app's files directory. For example, page("合同") gives
     * the files dir plus "/合同.png". FileScreensTest compares getImgUrl with this same path after a
     * rename.
     */
    static String page(String name) {
        return RuntimeEnvironment.getApplication().getFilesDir() + "/" + name + ".png";
    }

    /**
     * Saves a document for this user with the page path above, the given type and update time. It
     * returns the instance so later assertions can re-read it with stored(). The type decides
     * which type filter keeps the row: type 1 passes 文档扫描 in the first test.
     */
    static FileEntity doc(String name, int type, long updated) {
        FileEntity file = new FileEntity(page(name), name, type, 0);
        file.setUpdateDate(updated);
        ObjectBox.INSTANCE.save(FileEntity.class, file);
        return file;
    }

    /**
     * The text view found by name sits inside the row, so the loop climbs parents until one holds
     * the iv_more button, then taps it to open that row's menu.
     */
    private static void more(RecyclerView list, String name) {
        View row = TabHost.withText(list, name);
        while (row.findViewById(R.id.iv_more) == null) row = (View) row.getParent();
        TabHost.tap(row.findViewById(R.id.iv_more));
    }

    /**
     * Reads the row back from its ObjectBox box by id, so assertions see what was persisted. A
     * removed row comes back null, which the merge test checks.
     */
    static FileEntity stored(FileEntity file) {
        return ObjectBox.INSTANCE.getBoxStore().boxFor(FileEntity.class).get(file.getId());
    }

    /**
     * Content of the newest PopupWindow that Robolectric has recorded for the app. The sort and
     * type pickers open as popups, so call this right after the tap that opens one.
     */
    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView();
    }

    /**
     * Reads the name from the adapter's data list rather than from bound views, so rows that are
     * off screen count too.
     */
    private static String name(FileFragment tab, int row) {
        return tab.getAdapter().getData().get(row).getFileName();
    }

    private static List<String> names(FileFragment tab) {
        List<String> names = new ArrayList<>();
        for (FileEntity file : tab.getAdapter().getData()) names.add(file.getFileName());
        return names;
    }

    @Test
    public void listShowsThisUsersFilesFilteredSortedAndSwitched() {
        // b合同 is type 0 and older; a发票 is type 1 and newer, so a发票 comes first whether rows are
        // ordered newest first or A to Z.
        doc("b合同", 0, 1);
        doc("a发票", 1, 2);
        // Adds a row of another user and a row marked deleted; the header count of 2 proves that
        // both are left out.
        FileEntity other = new FileEntity("/tmp/o.png", "他人", 0, 0);
        other.setUserId("u2");
        ObjectBox.INSTANCE.save(FileEntity.class, other);
        FileEntity gone = new FileEntity("/tmp/g.png", "旧稿", 0, 0);
        gone.setDelete(true);
        ObjectBox.INSTANCE.save(FileEntity.class, gone);

        FileFragment tab = TabHost.show(FileFragment.newInstance());
        View view = tab.requireView();
        RecyclerView list = view.findViewById(R.id.recyclerView);
        assertNotNull(TabHost.withText(view, "所有文档(2)"));
        assertEquals("a发票", name(tab, 0));

        // Z to A puts b合同 ahead of a发票.
        TabHost.tap(view.findViewById(R.id.image_sort));
        TabHost.tap(popup(), "文档名称(从Z到A)");
        assertEquals("b合同", name(tab, 0));

        // Only a发票 is type 1, so the 文档扫描 filter leaves one row; re-sorting and TabHost.again must
        // keep that filter.
        TabHost.tap(view.findViewById(R.id.tv_select_doc_type));
        TabHost.tap(popup(), "文档扫描");
        assertEquals(1, tab.getAdapter().getItemCount());
        assertEquals("a发票", name(tab, 0));
        TabHost.tap(view.findViewById(R.id.image_sort));
        TabHost.tap(popup(), "文档名称(从A到Z)");
        assertEquals(1, tab.getAdapter().getItemCount());
        TabHost.again(tab);
        assertEquals(1, tab.getAdapter().getItemCount());
        // No seeded row matches 文档翻译, so the empty layout shows.
        TabHost.tap(view.findViewById(R.id.tv_select_doc_type));
        TabHost.tap(popup(), "文档翻译");
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_empty).getVisibility());

        // The layout toggle swaps in a LinearLayoutManager and turns on the swipe menu that
        // moreMenuRenamesSharesAndDeletes uses.
        TabHost.tap(view.findViewById(R.id.image_layout));
        assertEquals(LinearLayoutManager.class, list.getLayoutManager().getClass());
        assertTrue(tab.getRecyclerView().isSwipeItemMenuEnabled());
    }

    /**
     * Sends a GET through post with no body. Checked exceptions become AssertionError so the call
     * fits inside Waits.until lambdas.
     */
    private static String get(String path, String token) {
        try {
            return post(path, token, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * OkHttp sends GET unless post() is set, so a null body means GET. The token header is added
     * only when given, because the login calls have none. Try-with-resources closes the response
     * after its body is read.
     */
    private static String post(String path, String token, RequestBody body) throws Exception {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:18080" + path);
        if (body != null) request.post(body);
        if (token != null) request.header("token", token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /**
     * Tail of one cloud row's JSON: type 0, one saved image on the server and a create time.
     * Callers write "{", then request_id, title and update_time, then this, then "}".
     */
    private static final String PAGE = ",\"res_type\":0,\"file_saved_path\":\"http://127.0.0.1:18080/img/c.png\",\"create_time\":5";

    /** Logs a user in on the server, stores these cloud rows for them, and marks them VIP in the app. */
    private static String vip(String rows) throws Exception {
        // The login needs the code the server issued, which StubServer.lastCode reads back only
        // after this send call.
        post("/api/msg/send", null, new FormBody.Builder().add("mobile", "13800000001").build());
        String login = post("/api/auth/mobile", null, new FormBody.Builder().add("mobile", "13800000001")
                .add("code", StubServer.lastCode("13800000001")).build());
        // The token sits at data.token of the login response; it authorises the sync below and is
        // stored for the app.
        String token = JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        post("/api/cloud_storage/sync", token, RequestBody.create("{\"resources\":[" + rows + "]}",
                MediaType.get("application/json")));
        // The app reads these SpHelper keys, so setting them before TabHost.show makes the
        // fragment start as a logged-in VIP.
        SpHelper.INSTANCE.put("token", token);
        SpHelper.INSTANCE.put("login_state", true);
        SpHelper.INSTANCE.put("isVip", true); // as a paid order makes it
        return token;
    }

    @Test
    public void vipPullRefreshShowsANewSaveAndLoadMoreBringsTheNextCloudPage() throws Exception {
        StubServer server = StubServer.start(18080);
        try {
            // Builds eleven rows, c0 to c10. update_time is 1 followed by i as text, so c0 has 1,
            // c1 has 11 and c10 has 110, which makes c0 the oldest. The first cloud page of ten
            // leaves c0 out.
            StringBuilder rows = new StringBuilder("{\"request_id\":\"c0\",\"title\":\"云0\",\"update_time\":1" + PAGE + "}");
            for (int i = 1; i <= 10; i++) rows.append(",{\"request_id\":\"c" + i + "\",\"title\":\"云" + i + "\",\"update_time\":1" + i + PAGE + "}");
            vip(rows.toString());
            FileFragment tab = TabHost.show(FileFragment.newInstance());
            Waits.until(() -> tab.getAdapter().getItemCount() == 10);
            // This document is saved after the list has loaded, so only a refresh can show it.
            doc("新存", 0, 100);

            tab.getSmartRefresh().autoRefresh();
            // Each poll advances the main looper 100 ms so the refresh's delayed main-thread work
            // runs. Eleven rows means the ten cloud rows plus 新存, still without c0.
            Waits.until(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return tab.getAdapter().getItemCount() == 11; });
            assertTrue(names(tab).contains("新存") && !names(tab).contains("云0"));

            tab.getSmartRefresh().autoLoadMore();
            // Page two holds only c0, which takes the list to 12.
            Waits.until(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return names(tab).contains("云0"); });
            assertEquals(12, tab.getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void vipListMergesCloudPagesRenamesAndDeletesThemAndOpensOneWithItsPages() throws Exception {
        StubServer server = StubServer.start(18080);
        try {
            // Cloud rows c1 (time 5) and c2 (time 4). The local 旧合同 below shares request id c1, so
            // the list should hold c1 once, plus c2 and 本地.
            String token = vip("{\"request_id\":\"c1\",\"title\":\"云端合同\",\"update_time\":5" + PAGE
                    + "},{\"request_id\":\"c2\",\"title\":\"待删\",\"update_time\":4" + PAGE + "}");
            // Server list query, used to check deletes and renames on the server itself.
            String list = "/api/cloud_storage/list?sortType=desc&sortField=client_update_time&page=1&pageSize=10&resType=10000";
            FileEntity older = doc("旧合同", 0, 1000);
            older.setRequestId("c1");
            ObjectBox.INSTANCE.save(FileEntity.class, older);
            doc("本地", 0, 2000);

            FileFragment tab = TabHost.show(FileFragment.newInstance());
            // Three rows means c1 was merged with its local copy. The server's ad and floating
            // promo dialogs must also be up before the menus are used.
            Waits.until(() -> tab.getAdapter().getItemCount() == 3 && TabHost.shown(AdDialog.class) != null && TabHost.shown(PosDialog.class) != null);
            // The cloud title wins, and the local copy of c1 is gone from the store.
            assertEquals("云端合同", name(tab, 0));
            assertEquals(null, stored(older));
            RecyclerView rows = tab.requireView().findViewById(R.id.recyclerView);
            // A cloud row is deleted through the more menu and its confirm dialog; the test then
            // polls the server until c2 has left its list.
            more(rows, "待删");
            TabHost.tap(TabHost.dialog(), "删除");
            TabHost.tap(TabHost.dialog(), "确定");
            Waits.until(() -> !get(list, token).contains("待删"));
            assertEquals(1, ObjectBox.INSTANCE.loadData(FileEntity.class).size());
            // The rename of the cloud row waits until both the server list and the on-screen row
            // carry the new title.
            more(rows, "云端合同");
            TabHost.tap(TabHost.dialog(), "重命名");
            TabHost.answer("云端租约");
            Waits.until(() -> get(list, token).contains("云端租约") && TabHost.withText(rows, "云端租约") != null);

            // Opening the renamed row starts a screen whose IntentData lists the single image from
            // PAGE.
            TabHost.tap(rows, "云端租约");
            Intent[] open = new Intent[1];
            // Polls because the screen opens after async work; the lambda keeps the intent it
            // found in the one-slot array.
            Waits.until(() -> (open[0] = shadowOf(tab.requireActivity()).getNextStartedActivity()) != null);
            IntentData data = open[0].getParcelableExtra("key_data");
            assertEquals(1, data.getImageUrls().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void adAndFloatingPromoFromTheServerRouteAndStayClosed() throws Exception {
        StubServer server = StubServer.start(18080);
        try {
            // No data is seeded here: the ad and the floating promo both come from the server's
            // position settings.
            FileFragment tab = TabHost.show(FileFragment.newInstance());
            Waits.until(() -> TabHost.shown(AdDialog.class) != null && TabHost.shown(PosDialog.class) != null);
            AdDialog ad = TabHost.shown(AdDialog.class);
            TabHost.tap(ad.findViewById(R.id.iv_ad_content));
            assertEquals(VipActivity.class.getName(), TabHost.started(tab.requireActivity()));
            PosDialog promo = TabHost.shown(PosDialog.class);
            TabHost.tap(promo.findViewById(R.id.iv_ad_close));

            // Hides the VIP icon, so when it reappears after TabHost.again the positions have been
            // loaded again.
            tab.getIvVipFile().setVisibility(View.GONE);
            TabHost.again(tab);
            Waits.until(() -> tab.getIvVipFile().getVisibility() == View.VISIBLE); // the positions came again
            // Reloading the positions does not reopen the tapped ad or the closed promo.
            assertFalse(ad.isShowing() || promo.isShowing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void moreMenuRenamesSharesAndDeletes() {
        // Two type 1 documents with distinct names, so each row's menu can be found by its text.
        FileEntity file = doc("合同", 1, 1);
        FileEntity other = doc("账单", 1, 2);
        FileFragment tab = TabHost.show(FileFragment.newInstance());
        RecyclerView list = tab.requireView().findViewById(R.id.recyclerView);

        more(list, "合同");
        TabHost.tap(TabHost.dialog(), "重命名");
        TabHost.answer("新合同");
        assertEquals("新合同", stored(file).getFileName());

        more(list, "新合同");
        TabHost.tap(TabHost.dialog(), "分享");
        Intent share = shadowOf(tab.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        more(list, "新合同");
        TabHost.tap(TabHost.dialog(), "删除");
        TabHost.tap(TabHost.dialog(), "确定");
        // Delete sets the deleted flag on the stored entity instead of removing it, and drops the
        // row from the adapter.
        assertTrue(stored(file).isDelete());
        assertEquals(1, tab.getAdapter().getItemCount());

        // in list layout the same actions come from the row's swipe menu
        TabHost.tap(tab.requireView().findViewById(R.id.image_layout));
        // Only 账单 remains, so each swipe action label appears in a single row and tapping it by
        // text is unambiguous.
        TabHost.tap(list, "重命名");
        TabHost.answer("新账单");
        assertEquals("新账单", stored(other).getFileName());
        TabHost.tap(list, "分享");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tab.requireActivity()).getNextStartedActivity().getAction());
        TabHost.tap(list, "删除");
        TabHost.tap(TabHost.dialog(), "确定");
        assertTrue(stored(other).isDelete());
    }

    @Test
    public void scanButtonAsksForLoginThenVip() {
        // Registers so that posted receives the scan button's event; the finally block unregisters
        // so later tests do not feed this list.
        EventBus.getDefault().register(this);
        try {
            FileFragment tab = TabHost.show(FileFragment.newInstance());
            View scan = tab.requireView().findViewById(R.id.tv_scan_input);
            // The first tap, logged out, starts the one-key login screen. Logged in without VIP,
            // the tap shows a toast. Logged in as VIP, it posts an EventMessage with code 1000.
            TabHost.tap(scan);
            assertEquals(OneKeyLoginActivity.class.getName(),
                    TabHost.started(tab.requireActivity()));
            SpHelper.INSTANCE.put("login_state", true);
            TabHost.tap(scan);
            assertNotNull(TabHost.withText(ShadowToast.getLatestToast().getView(), "您还不是会员"));
            SpHelper.INSTANCE.put("isVip", true);
            TabHost.tap(scan);
            assertEquals(Integer.valueOf(1000), posted.get(posted.size() - 1));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
