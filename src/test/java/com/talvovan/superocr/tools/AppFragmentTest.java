/*
 * Drives AppFragment under Robolectric and checks which screen each tap starts. The first two
 * tests run StubServer on port 18080, stopped in finally even when an assertion fails; the third
 * runs none. Data arrive off the main thread, so the tests poll with Waits.until, idling the main
 * looper. Each read of a started intent removes it from the shadow queue, so each assertion sees
 * only the screen from the latest tap.
 */
package com.talvovan.superocr.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.talvovan.ocr.CameraActivity;
import com.talvovan.ocr.CropActivity;
import com.talvovan.superocr.MainActivity;
import com.talvovan.superocr.R;
import com.talvovan.superocr.entity.AppData;
import com.talvovan.superocr.mine.VipActivity;
import com.talvovan.superocr.widget.AdDialog;
import com.talvovan.superocr.widget.PosDialog;
import com.youth.banner.Banner;
import com.talvovan.superocr.tools.adapter.AppAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import stubserver.StubServer;
import testutil.TabHost;
import testutil.Waits;

@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest {

    @Test
    public void catalogueRoutesAndImportedImagesGoToTheCropScreen() throws Exception {
        StubServer server = StubServer.start(18080);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Opens the tab through MainActivity's own button, so the picker result later comes
            // back through MainActivity.
            main.findViewById(R.id.btn_app).performClick();
            ShadowLooper.idleMainLooper();
            AppFragment tab = null;
            // Keeps the last AppFragment found; with none, tab stays null and the next line
            // throws.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof AppFragment) tab = (AppFragment) f;
            RecyclerView list = tab.requireView().findViewById(R.id.recycler);
            // Four adapter items are four catalogue categories, as the last test sums their
            // entries.
            Waits.until(() -> list.getAdapter().getItemCount() == 4);
            ShadowActivity activity = shadowOf(main);

            // TabHost.tap finds the view showing this text and climbs to its nearest clickable
            // ancestor before clicking.
            TabHost.tap(list, "身份证");
            Intent camera = activity.getNextStartedActivity();
            assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
            assertEquals(21, camera.getIntExtra("second_type", -1));

            TabHost.tap(list, "导入图片扫描");
            // Started for a result, so it is read from the for-result queue instead.
            ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
            assertEquals(ImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
            // the picker's result comes back to MainActivity, which hands it to the tab that is shown
            activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList("/p/a.jpg"))));
            Intent crop = activity.getNextStartedActivityForResult().intent;
            assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
            assertEquals(15, crop.getIntExtra("key_from_type", -1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void bannerAdAndFloatingPromoRouteAndStayClosed() throws Exception {
        StubServer server = StubServer.start(18080);
        try {
            // Hosts the tab in a bare AppCompatActivity, not MainActivity, after TabHost.show sets
            // OcrService.baseUrl.
            AppFragment tab = TabHost.show(AppFragment.newInstance());
            Banner<?, ?> banner = tab.requireView().findViewById(R.id.banner);
            Waits.until(() -> banner.getRealCount() == 1 && TabHost.shown(AdDialog.class) != null && TabHost.shown(PosDialog.class) != null);
            RecyclerView pages = TabHost.find(banner, RecyclerView.class);
            // Lays the banner's inner pager out at 1080 by 4000 so its first page exists as child
            // 0.
            TabHost.layout(pages);
            TabHost.tap(pages.getChildAt(0));
            assertEquals(CameraActivity.class.getName(), TabHost.started(tab.requireActivity()));

            AdDialog ad = TabHost.shown(AdDialog.class);
            TabHost.tap(ad.findViewById(R.id.iv_ad_content));
            assertEquals(VipActivity.class.getName(), TabHost.started(tab.requireActivity()));
            // The promo is looked up only after the ad is closed.
            TabHost.tap(ad.findViewById(R.id.iv_ad_close));
            PosDialog promo = TabHost.shown(PosDialog.class);
            TabHost.tap(promo.findViewById(R.id.iv_ad_close));

            // Hidden by hand so that seeing it visible again proves the tab reloaded its positions
            // when TabHost.again resumed it.
            banner.setVisibility(View.GONE);
            TabHost.again(tab);
            Waits.until(() -> banner.getVisibility() == View.VISIBLE); // the positions came again
            // Checks the two dialogs closed above; the reload must not reopen them.
            assertFalse(ad.isShowing() || promo.isShowing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void catalogueFallsBackToTheBuiltInSixteenEntries() {
        // No StubServer is started here, so the tab falls back to its built-in catalogue.
        AppFragment tab = TabHost.show(AppFragment.newInstance());
        AppAdapter adapter = (AppAdapter) ((RecyclerView) tab.requireView().findViewById(R.id.recycler)).getAdapter();
        Waits.until(() -> adapter.getItemCount() == 4);
        int entries = 0;
        for (AppData category : adapter.getData()) entries += category.getApplications().size();
        assertEquals(16, entries);
    }
}
