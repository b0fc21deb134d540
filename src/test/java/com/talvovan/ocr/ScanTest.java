package com.talvovan.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovan.ocr.db.FileEntity;
import com.talvovan.ocr.db.ObjectBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import stubserver.StubServer;
import testutil.Waits;

/** 拍照扫描: album pick, Crop deducts a try, ColorEdit filter, save leads to the multi-page list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class ScanTest {
    private StubServer server;

    @Before
    public void up() throws Exception {
        server = Flow.server();
    }

    @After
    public void down() {
        server.stop();
    }

    @Test
    public void singlePageScanIsFilteredAndSaved() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.Companion.start(home, 1, 0, 0);
        CameraActivity camera = Flow.next(home, CameraActivity.class);
        Flow.pick(camera, Flow.page("SCAN ME"));

        CropActivity crop = Flow.next(camera, CropActivity.class);
        TextView trials = crop.findViewById(R.id.tv_trial_count);
        Waits.until(() -> "3".contentEquals(trials.getText()));
        Flow.tap(crop.findViewById(R.id.btn_next));
        Flow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)); // 试用一次

        ColorEditActivity edit = Flow.next(crop, ColorEditActivity.class);
        RecyclerView filters = edit.findViewById(R.id.recyclerView);
        Waits.until(() -> filters.getChildCount() > 2);
        Flow.tap(filters.getChildAt(2).findViewById(R.id.rootView)); // 灰度
        assertEquals("灰度", edit.getFilter());
        assertTrue(ShadowGPUImage.lastFilter instanceof GPUImageGrayscaleFilter);
        Flow.tap(edit.findViewById(R.id.tv_right)); // 保存

        MultiPictureActivity pages = Flow.next(edit, MultiPictureActivity.class);
        FileEntity saved = ObjectBox.INSTANCE.loadData(FileEntity.class).get(0);
        assertEquals(1, saved.getActionType());
        assertEquals(1, saved.getHttpImage().size());
        RecyclerView grid = pages.findViewById(R.id.recyclerView);
        assertEquals(1, grid.getAdapter().getItemCount());

        // The try was deducted for the scan module.
        CropActivity again = Robolectric.buildActivity(CropActivity.class, crop.getIntent()).setup().get();
        Waits.until(() -> "2".contentEquals(((TextView) again.findViewById(R.id.tv_trial_count)).getText()));
    }
}
