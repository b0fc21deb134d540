/*
 * Tests the home tab against a StubServer that setUp starts and tearDown stops around each test.
 * Server data fills the buttons, the ad and notice dialogs and the floating promo; the VIP expiry
 * popup is fed directly with setAd. setUp also registers this instance for EventBus codes. Through
 * reflection, it clears the newest-file key in RecentDoc's static MMKV store, so each test starts
 * without the file id an earlier test stored there.
 */
package com.talvovan.superocr.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovan.base.entity.EventMessage;
import com.talvovan.base.utils.SpHelper;
import com.talvovan.ocr.CameraActivity;
import com.talvovan.ocr.DisplayActivity;
import com.talvovan.ocr.db.FileEntity;
import com.talvovan.ocr.db.ObjectBox;
import com.talvovan.superocr.R;
import com.talvovan.superocr.entity.PopupData;
import com.talvovan.superocr.entity.VipAppData;
import com.talvovan.superocr.entity.VipPop;
import com.talvovan.superocr.file.activity.FileSearchActivity;
import com.talvovan.superocr.home.utils.RecentDoc;
import com.talvovan.superocr.mine.VipActivity;
import com.talvovan.superocr.widget.AdDialog;
import com.talvovan.superocr.widget.NoticeDialog;
import com.talvovan.superocr.widget.NoticeHowOpenDialog;
import com.talvovan.superocr.widget.PosDialog;
import com.talvovan.superocr.widget.VipTimeDialog;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;
import testutil.TabHost;
import testutil.Waits;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private StubServer server;
    /**
     * Codes of EventMessages received during the test, newest last.
     */
    private final List<Integer> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18080);
        EventBus.getDefault().register(this);
        // RecentDoc keeps the store of the first test that used it
        Field kv = RecentDoc.class.getDeclaredField("kv");
        // getDeclaredField plus setAccessible reach the field whatever its visibility; get(null)
        // works because the field is static.
        kv.setAccessible(true);
        ((MMKV) kv.get(null)).encode("sp_key_new_file_id", null);
    }

    /**
     * Every setUp starts a new server on port 18080 and registers this instance, so both are
     * undone after each test.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void on(EventMessage<?> event) {
        posted.add(event.getCode());
    }

    /**
     * Unlike the File tab helper, this path is just name + ".png", which the search test looks for
     * in getImageUrls. Deleted rows let tests check that they are filtered out.
     */
    static FileEntity doc(String name, int type, boolean deleted) {
        FileEntity file = new FileEntity(name + ".png", name, type, 0);
        file.setDelete(deleted);
        ObjectBox.INSTANCE.save(FileEntity.class, file);
        return file;
    }

    @Test
    public void buttonsFromTheServerRouteThroughAppRouter() {
        HomeFragment home = TabHost.show(HomeFragment.newInstance());
        View view = home.requireView();
        TextView first = view.findViewById(R.id.tv_btn_name_1);
        // Waits for the server's button names: the first two are 拍照识字 and 表格识别, and the grid holds
        // four entries.
        Waits.until(() -> "拍照识字".contentEquals(first.getText()));
        assertEquals("表格识别", ((TextView) view.findViewById(R.id.tv_btn_name_2)).getText().toString());
        RecyclerView grid = view.findViewById(R.id.rv_btn);
        assertEquals(4, grid.getAdapter().getItemCount());
        // No recent documents were seeded, so the empty view shows.
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_empty).getVisibility());

        // btn_2 opens the camera with first_type 5. The grid's 更多功能 posts code 1003, and the VIP
        // icon opens VipActivity.
        TabHost.tap(view.findViewById(R.id.btn_2));
        Intent camera = shadowOf(home.requireActivity()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(5, camera.getIntExtra("first_type", -1));
        TabHost.tap(grid, "更多功能");
        assertEquals(Integer.valueOf(1003), posted.get(posted.size() - 1));
        TabHost.tap(view.findViewById(R.id.iv_vip_home));
        assertEquals(VipActivity.class.getName(), TabHost.started(home.requireActivity()));
    }

    /** A new home shows the notice prompt (pop_times), not the ad, and the floating promo of position 5. */
    private static HomeFragment newHome() {
        // Both dialogs arrive from the server asynchronously, so the helper waits for them; no ad
        // may be showing at the same time.
        HomeFragment home = TabHost.show(HomeFragment.newInstance());
        Waits.until(() -> TabHost.shown(NoticeDialog.class) != null && TabHost.shown(PosDialog.class) != null);
        assertNull(TabHost.shown(AdDialog.class));
        return home;
    }

    @Test
    public void noticePromptThenPushOrHowToOpenOnReturnThenTheAd() {
        HomeFragment home = newHome();
        // With notifications off, returning with request code 50000 shows the how-to-open dialog.
        // With them on, the same return stores sp_key_push as true and lets the server's ad
        // appear.
        NotificationManager manager = (NotificationManager) home.requireContext().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        home.onActivityResult(50000, 0, null); // back from the settings the prompt opened
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeHowOpenDialog);
        shadowOf(manager).setNotificationsEnabled(true);
        home.onActivityResult(50000, 0, null);
        assertEquals(true, SpHelper.INSTANCE.get("sp_key_push", false));
        Waits.until(() -> TabHost.shown(AdDialog.class) != null); // position 0 of the server
        TabHost.tap(TabHost.shown(AdDialog.class).findViewById(R.id.iv_ad_content));
        assertEquals(VipActivity.class.getName(), TabHost.started(home.requireActivity()));
    }

    @Test
    public void vipExpiryPopupShowsClosesAndRenewOpensTheVipPage() {
        HomeFragment home = newHome();
        // The expiry popup is built in the test with three identical app entries, so no server
        // data is involved.
        VipAppData app = new VipAppData("http://127.0.0.1:18080/img/i.png", "不限次数", "拍照识字");
        PopupData expiry = new PopupData(null, new VipPop("会员3天后到期", "续费享8折", "http://127.0.0.1:18080/img/v.png",
                "", new ArrayList<>(Arrays.asList(app, app, app))));
        home.setAd(expiry);
        View dialog = TabHost.dialog();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipTimeDialog);
        assertNotNull(TabHost.withText(dialog, "会员3天后到期"));
        // Close dismisses the dialog. A second setAd shows it again for the renew path, whose
        // button opens VipActivity and also dismisses it.
        TabHost.tap(dialog.findViewById(R.id.iv_ad_close));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        home.setAd(expiry);
        TabHost.tap(TabHost.dialog(), "立即续费");
        assertEquals(VipActivity.class.getName(), TabHost.started(home.requireActivity()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vipExpiryPopupWithOneAppShowsThatApp() {
        // The same popup with a one-entry app list must still show that entry's name.
        HomeFragment home = TabHost.show(HomeFragment.newInstance());
        VipAppData app = new VipAppData("http://127.0.0.1:18080/img/i.png", "不限次数", "拍照识字");
        home.setAd(new PopupData(null, new VipPop("会员3天后到期", "续费享8折", "http://127.0.0.1:18080/img/v.png",
                "", new ArrayList<>(Arrays.asList(app)))));
        assertNotNull(TabHost.withText(TabHost.shown(VipTimeDialog.class).getWindow().getDecorView(), "拍照识字"));
    }

    @Test
    public void recentDocumentsShowAndOpenByType() {
        // Both documents pass through RecentDoc, but the deleted one is not listed, which leaves
        // one row.
        RecentDoc.INSTANCE.setFileDoc(doc("合同", 0, false));
        RecentDoc.INSTANCE.setFileDoc(doc("旧稿", 0, true));
        HomeFragment home = TabHost.show(HomeFragment.newInstance());
        RecyclerView docs = home.requireView().findViewById(R.id.rv_doc);
        assertEquals(1, docs.getAdapter().getItemCount());
        // A type 0 document opens in DisplayActivity.
        TabHost.tap(docs, "合同");
        assertEquals(DisplayActivity.class.getName(), TabHost.started(home.requireActivity()));
    }

    @Test
    public void searchGetsThisUsersFilesAndMoreFilesAsksForTheFileTab() {
        doc("合同", 0, false);
        doc("旧稿", 0, true);
        HomeFragment home = TabHost.show(HomeFragment.newInstance());
        // The search button hands FileSearchActivity the user's non-deleted files through its
        // companion: one file, with 合同.png among its image urls.
        TabHost.tap(home.requireView().findViewById(R.id.btn_key));
        assertEquals(FileSearchActivity.class.getName(), TabHost.started(home.requireActivity()));
        List<FileEntity> list = FileSearchActivity.Companion.getFileEntity();
        assertEquals(1, list.size());
        assertTrue(list.get(0).getImageUrls().contains("合同.png"));
        // The more-files button posts code 1002.
        TabHost.tap(home.requireView().findViewById(R.id.btn_more));
        assertEquals(Integer.valueOf(1002), posted.get(posted.size() - 1));
    }
}
