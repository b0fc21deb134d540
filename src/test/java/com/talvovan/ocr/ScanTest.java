/*
 * Drives the scan feature end to end on Robolectric, starting from the shared helpers of the Flow
 * base class. The first test goes from cropping through the colour filter screen to the saved
 * document, then checks the stored record and the trial count. The second builds a two-page
 * document, then renames it, adds, shares, combines and deletes pages, and re-crops one page.
 * Results between screens are fed back by hand, and ObjectBox is queried after each step to check
 * what was stored.
 */
package com.talvovan.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovan.ocr.db.FileEntity;
import com.talvovan.ocr.db.HttpImage;
import com.talvovan.ocr.db.ObjectBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import testutil.Waits;

/** 拍照扫描: album pick, Crop deducts a try, ColorEdit filter, save leads to the multi-page list. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends Flow {
    @Test
    public void singlePageScanIsFilteredAndSaved() throws Exception {
        CropActivity crop = Flow.throughCrop(1, 0, "SCAN ME");

        // Each later screen is taken from what the previous one started, so the steps must run in
        // this order.
        ColorEditActivity edit = Flow.next(crop, ColorEditActivity.class);
        RecyclerView filters = edit.findViewById(R.id.recyclerView);
        // Index 2 is tapped next, so the list must have laid out at least three rows, or
        // getChildAt(2) would return null.
        Waits.until(() -> filters.getChildCount() > 2);
        Flow.tap(filters.getChildAt(2).findViewById(R.id.rootView)); // 灰度
        assertEquals("灰度", edit.getFilter());
        // ShadowGPUImage keeps the last filter handed to GPUImage, which shows the tapped item
        // reached the image pipeline and not just the label.
        assertTrue(ShadowGPUImage.lastFilter instanceof GPUImageGrayscaleFilter);
        Flow.tap(edit.findViewById(R.id.tv_right)); // 保存

        MultiPictureActivity pages = Flow.next(edit, MultiPictureActivity.class);
        // The first stored FileEntity is taken as the one just saved, with action type 1 and a
        // single page.
        FileEntity saved = ObjectBox.INSTANCE.loadData(FileEntity.class).get(0);
        assertEquals(1, saved.getActionType());
        assertEquals(1, saved.getHttpImage().size());
        RecyclerView grid = pages.findViewById(R.id.recyclerView);
        assertEquals(1, grid.getAdapter().getItemCount());

        // The try was deducted for the scan module.
        CropActivity again = Robolectric.buildActivity(CropActivity.class, crop.getIntent()).setup().get();
        Waits.until(() -> "2".contentEquals(((TextView) again.findViewById(R.id.tv_trial_count)).getText()));
    }

    @Test
    public void pagesAreAddedSharedCombinedAndDeleted() throws Exception {
        String a = Flow.page("ONE").getPath(), b = Flow.page("TWO").getPath();
        // The document's image URL joins the page paths with ";". The last assertion of this test
        // splits on that separator to count the pages.
        FileEntity doc = FileEntity.Companion.create(a + ";" + b, "文档", 1, 1);
        doc.getHttpImage().add(HttpImage.Companion.create(a));
        doc.getHttpImage().add(HttpImage.Companion.create(b));
        ObjectBox.INSTANCE.save(FileEntity.class, doc);
        // A bare Activity only serves as the context that MultiPictureActivity.start launches
        // from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MultiPictureActivity.Companion.start(home, doc);
        MultiPictureActivity pages = Flow.next(home, MultiPictureActivity.class);
        RecyclerView grid = pages.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        Flow.tap(pages.findViewById(R.id.tv_title)); // rename
        // The rename is checked both on the title view and in the stored record.
        Flow.answer("合同");
        assertEquals("合同", ((TextView) pages.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("合同", ObjectBox.INSTANCE.queryById(FileEntity.class, doc.getId()).getFileName());

        Flow.tap(pages.findViewById(R.id.tv_add)); // 添加: the camera with fromType 3 gives the page back
        // Robolectric does not pass results between activities it builds, so the camera's request
        // is captured here and its result is delivered with receiveResult below.
        ShadowActivity.IntentForResult forCamera = shadowOf(pages).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, forCamera.intent).setup().get();
        Flow.pick(camera, Flow.page("THREE"));
        shadowOf(pages).receiveResult(forCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(3, grid.getAdapter().getItemCount());

        Flow.tap(pages.findViewById(R.id.iv_right)); // 编辑
        // With every page selected, the share and combine buttons act on all of them.
        Flow.tap(pages.findViewById(R.id.tv_right)); // 全选
        Flow.tap(pages.findViewById(R.id.tv_share));
        assertEquals(Intent.ACTION_CHOOSER, Flow.started(pages, null).getAction());
        Flow.tap(pages.findViewById(R.id.tv_combine));
        // The combine screen is handled like the camera: built from the captured request, saved,
        // and once it is finishing its result is passed back, which adds a fourth page.
        ShadowActivity.IntentForResult forCombine = shadowOf(pages).getNextStartedActivityForResult();
        CombineImageActivity combine = Robolectric.buildActivity(CombineImageActivity.class, forCombine.intent).setup().get();
        Flow.tap(combine.findViewById(R.id.tv_right)); // 保存
        Waits.until(combine::isFinishing);
        shadowOf(pages).receiveResult(forCombine.intent, shadowOf(combine).getResultCode(), shadowOf(combine).getResultIntent());
        assertEquals(4, grid.getAdapter().getItemCount());

        Flow.tap(pages.findViewById(R.id.iv_right));
        // Waits until all four rows are bound, so that child 0 exists before the first page is
        // selected.
        Waits.until(() -> grid.getChildCount() == 4);
        Flow.tap(grid.getChildAt(0).findViewById(R.id.rootLayout));
        Flow.tap(pages.findViewById(R.id.tv_add)); // 删除
        // The delete only happens after "确定" in the confirmation dialog is clicked.
        Flow.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertFalse(pages.findViewById(R.id.tv_share).isClickable()); // the deleted page is no longer selected
        FileEntity stored = ObjectBox.INSTANCE.queryById(FileEntity.class, doc.getId());
        // The stored list still holds all four images and the first is only flagged as deleted,
        // while the grid shows three.
        assertEquals(4, stored.getHttpImage().size());
        assertTrue(stored.getHttpImage().get(0).isDelete()); // soft delete

        Flow.tap(pages.findViewById(R.id.iv_back)); // leaves edit mode
        Waits.until(() -> grid.getChildCount() == 3);
        // With page ONE deleted, row 0 is now page TWO, whose file is path b.
        Flow.tap(grid.getChildAt(0).findViewById(R.id.rootLayout)); // re-crop page TWO, turned left
        CropActivity crop = Flow.next(pages, CropActivity.class);
        // No try was spent earlier in this test, so the count still shows 3.
        Waits.until(() -> "3".contentEquals(((TextView) crop.findViewById(R.id.tv_trial_count)).getText()));
        Flow.tap(crop.findViewById(R.id.btn_turn_left));
        Flow.tap(crop.findViewById(R.id.btn_next));
        Flow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)); // 试用一次
        ColorEditActivity edit = Flow.next(crop, ColorEditActivity.class);
        Flow.tap(edit.findViewById(R.id.tv_right)); // 保存
        Flow.started(edit, "com.talvovan.superocr.MainActivity");
        // Page TWO is read back from its original path b. This shows the crop rewrote that file
        // rather than adding a page, and the three-path check below confirms no page was appended.
        android.graphics.Bitmap turned = android.graphics.BitmapFactory.decodeFile(b);
        assertTrue(turned.getHeight() > turned.getWidth()); // the page is replaced in place
        assertEquals(3, ObjectBox.INSTANCE.queryById(FileEntity.class, doc.getId()).getImgUrl().split(";").length);
    }
}
