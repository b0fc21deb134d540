/*
 * Runs the translation, Excel/Word, ID-card, no-trials, recycle-bin and NewCameraActivity flows
 * end to end against the stub server, using Flow's helpers for album picks, screen changes and
 * dialogs. A typical test enters a mode through Flow.camera or throughCrop, and uses next() to
 * build the screen the previous one started. Results are read from views, the clipboard, started
 * intents, posted events and ObjectBox.
 */
package com.talvovan.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovan.ocr.db.FileEntity;
import com.talvovan.ocr.db.ObjectBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import testutil.Waits;

/** Translation, Word/Excel and certificate jobs, each from the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends Flow {
    @Test
    public void photoIsTranslatedThenRetranslatedAndSaved() throws Exception {
        // Mode 3 leads to TranslateActivity. The first result is in Chinese, and the reply puts
        // the language code in brackets before the text.
        TranslateActivity page = Flow.next(Flow.throughCrop(3, 0, "HELLO WORLD"), TranslateActivity.class);
        TextView target = page.findViewById(R.id.tv_target_content);
        Waits.until(() -> target.getText().length() > 0);
        assertEquals("[zh] HELLO WORLD", target.getText().toString());

        Flow.tap(page.findViewById(R.id.tv_target_language));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.tv_language);
        // Waits until the language list has at least two rows, so index 1 exists before it is
        // tapped.
        Waits.until(() -> list.getChildCount() > 1);
        Flow.tap(list.getChildAt(1).findViewById(R.id.rootView)); // 法语, the second target of English
        Flow.tap(page.findViewById(R.id.tv_translate));
        // The retranslation is asynchronous; the "[fr]" prefix shows that the new target language
        // reached the request.
        Waits.until(() -> target.getText().toString().startsWith("[fr]"));

        android.content.ClipboardManager clip = (android.content.ClipboardManager) page.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        Flow.tap(page.findViewById(R.id.iv_original_copy));
        // Each copy button replaces the primary clip, so each assertion must follow its own tap.
        assertEquals(((TextView) page.findViewById(R.id.tv_original_content)).getText().toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        Flow.tap(page.findViewById(R.id.iv_target_copy));
        assertEquals(target.getText().toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        Flow.tap(page.findViewById(R.id.tv_title)); // rename
        Flow.answer("译文");
        Flow.tap(page.findViewById(R.id.tv_right)); // 保存
        // Waiting for MainActivity to start means the save has finished before the database is
        // read.
        Flow.started(page, "com.talvovan.superocr.MainActivity");
        FileEntity saved = ObjectBox.INSTANCE.loadData(FileEntity.class).get(0);
        assertEquals(target.getText().toString(), saved.getTargetContent());
        // The stored target language is the code that appeared in the "[fr]" prefix.
        assertEquals("fr", saved.getTargetLanguage());
        assertEquals("译文", saved.getFileName());
    }

    @Test
    public void photoBecomesAnExcelOrWordDocumentThatIsShown() throws Exception {
        // Declared outside the loop so that the screen from the last pass, the .docx one, is used
        // after it.
        OfficeActivity office = null;
        // Each row holds the mode, the expected file suffix, and a part that an .xlsx or .docx zip
        // package contains.
        for (String[] kind : new String[][] {{"5", ".xlsx", "xl/workbook.xml"}, {"4", ".docx", "word/document.xml"}}) {
            office = Flow.next(Flow.throughCrop(Integer.parseInt(kind[0]), 0, "HELLO WORLD"), OfficeActivity.class);
            String url = shadowOf((WebView) office.findViewById(R.id.webView)).getLastLoadedUrl();
            String prefix = "https://view.officeapps.live.com/op/view.aspx?src=";
            // The WebView loads the online Office viewer, with src pointing at the file on the
            // stub server.
            assertTrue(url, url.startsWith(prefix + "http://127.0.0.1:18080/") && url.endsWith(kind[1]));
            boolean found = false;
            // Strips the viewer prefix, downloads the file itself and scans its zip entries,
            // stopping at the first match.
            try (ZipInputStream file = new ZipInputStream(new URL(url.substring(prefix.length())).openStream())) {
                for (ZipEntry entry; !found && (entry = file.getNextEntry()) != null; ) found = entry.getName().equals(kind[2]);
            }
            assertTrue(url, found);
        }

        Flow.tap(office.findViewById(R.id.tv_title)); // rename
        Flow.answer("报告");
        assertEquals("报告", ((TextView) office.findViewById(R.id.tv_title)).getText().toString());
        Flow.tap(office.findViewById(R.id.btn_share));
        // Sharing starts an intent with no component (a chooser), whose EXTRA_INTENT carries the
        // ACTION_SEND intent.
        Intent share = Flow.started(office, null);
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void bothSidesOfAnIdCardAreMarkedAndSaved() throws Exception {
        // The second value, 21, is the secondActionType the saved entity must carry at the end.
        CameraActivity camera = Flow.camera(2, 21);
        Flow.tap(camera.findViewById(R.id.btn_makeItNow));
        Flow.pick(camera, Flow.page("FRONT"));
        Flow.pick(camera, Flow.page("BACK"));
        CertificateDisplayActivity display = Flow.next(camera, CertificateDisplayActivity.class);

        Flow.tap(display.findViewById(R.id.btn_addMark));
        // This text has 12 characters, so the dialog refuses it and has to be opened again.
        Flow.answer("仅供办理业务使用超过十字");
        Flow.tap(display.findViewById(R.id.btn_addMark)); // more than 10 characters were refused
        Flow.answer("仅供办理业务");
        android.widget.ImageView front = display.findViewById(R.id.iv_IDFront);
        // The 1000 x 400 page starts out wider than tall.
        assertTrue(front.getDrawable().getIntrinsicWidth() > front.getDrawable().getIntrinsicHeight());
        Flow.tap(display.findViewById(R.id.btn_edit)); // 编辑: the front, turned in Crop, comes back turned
        Intent edit = Flow.started(display, CropActivity.class.getName());
        // Built from the captured intent, so Crop receives the front image that the display sent.
        CropActivity crop = org.robolectric.Robolectric.buildActivity(CropActivity.class, edit).setup().get();
        Waits.until(() -> "3".contentEquals(((TextView) crop.findViewById(R.id.tv_trial_count)).getText()));
        Flow.tap(crop.findViewById(R.id.btn_turn_left));
        Flow.tap(crop.findViewById(R.id.btn_next));
        Flow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)); // 试用一次
        Waits.until(crop::isFinishing);
        // Robolectric does not route a finished activity's result back on its own, so the crop's
        // result code is passed to the display by hand.
        shadowOf(display).receiveResult(edit, shadowOf(crop).getResultCode(), null);
        assertTrue(front.getDrawable().getIntrinsicWidth() < front.getDrawable().getIntrinsicHeight());
        android.graphics.Bitmap upright = ((android.graphics.drawable.BitmapDrawable) front.getDrawable()).getBitmap();
        int x = 0, y = 0; // the first dark pixel of the print, which lies off the centre
        // Scans row by row from the top-left corner for the first pixel whose red channel is 40 or
        // less.
        while (android.graphics.Color.red(upright.getPixel(x, y)) > 40) if (++x == upright.getWidth()) { x = 0; y++; }
        Flow.tap(display.findViewById(R.id.btn_turnLeft));
        assertTrue(front.getDrawable().getIntrinsicWidth() > front.getDrawable().getIntrinsicHeight());
        android.graphics.Bitmap turned = ((android.graphics.drawable.BitmapDrawable) front.getDrawable()).getBitmap();
        // A counter-clockwise quarter turn moves (x, y) in an image W wide to (y, W-1-x); for W =
        // 400, (10, 50) lands at (50, 389), which must still be dark.
        assertTrue(android.graphics.Color.red(turned.getPixel(y, upright.getWidth() - 1 - x)) < 100); // counter-clockwise
        Flow.tap(display.findViewById(R.id.btn_turnRight));
        // Turning right undoes the left turn, so the image is tall again.
        assertTrue(front.getDrawable().getIntrinsicWidth() < front.getDrawable().getIntrinsicHeight());
        Flow.tap(display.findViewById(R.id.tv_title)); // rename
        Flow.answer("我的身份证");
        Flow.tap(display.findViewById(R.id.tv_right)); // 保存
        Flow.started(display, "com.talvovan.superocr.MainActivity");
        FileEntity saved = ObjectBox.INSTANCE.loadData(FileEntity.class).get(0);
        assertEquals("仅供办理业务", saved.getWatermark());
        assertEquals("我的身份证", saved.getFileName());
        // Both sides, front and back, are stored as images of the one document.
        assertEquals(2, saved.getHttpImage().size());
        assertEquals(21, saved.getSecondActionType());
    }

    @Test
    public void withNoTriesLeftNextOpensTheVipPage() throws Exception {
        // Uses up the server's three tries directly, each call blocking until the reply, so Crop
        // opens with none left.
        for (int i = 0; i < 3; i++) com.talvovan.ocr.http.ApiRetrofit.Companion.getApiService().trialDeduction("image2text").blockingFirst();
        CameraActivity camera = Flow.camera(0, 0);
        Flow.pick(camera, Flow.page("HELLO"));
        CropActivity crop = Flow.next(camera, CropActivity.class);
        Waits.until(() -> crop.findViewById(R.id.iv_vip).getVisibility() == View.VISIBLE);
        // With no tries left the VIP mark shows and the trial counter is hidden.
        assertEquals(View.GONE, crop.findViewById(R.id.fl_trial_count).getVisibility());
        Flow.Events events = new Flow.Events();
        // Registered only around the tap, so only events posted by Next are collected.
        org.greenrobot.eventbus.EventBus.getDefault().register(events);
        Flow.tap(crop.findViewById(R.id.btn_next));
        org.greenrobot.eventbus.EventBus.getDefault().unregister(events);
        Intent vip = Flow.started(crop, "com.talvovan.superocr.mine.VipActivity");
        assertEquals(com.talvovan.ocr.utils.ViewUtilsKt.VIP_VIEW_TYPE_NEXT, vip.getIntExtra("VIEW_TYPE", 0));
        // Next must post event 10001 as well as opening the VIP page.
        assertTrue(events.codes.contains(10001));
    }

    @Test
    public void recycleBinCopiesAreReadOnly() {
        // A bare Activity serves as the caller that starts each trash screen.
        android.app.Activity home = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.talvovan.ocr.entity.IntentData data = new com.talvovan.ocr.entity.IntentData();
        // The image path does not need to exist for the screen to show the stored texts.
        data.setImageUrls(java.util.Collections.singletonList("/none.png"));
        data.setContent("已删除的文字");
        data.setTargetContent("[en] deleted");
        DisplayActivity.Companion.trashStart(home, data);
        DisplayActivity display = Flow.next(home, DisplayActivity.class);
        assertEquals("已删除的文字", ((TextView) display.findViewById(R.id.tv_content)).getText().toString());
        // The hidden save button is what makes the copy read-only.
        assertEquals(View.GONE, display.findViewById(R.id.tv_right).getVisibility());
        TranslateActivity.Companion.trashStart(home, data);
        TranslateActivity translate = Flow.next(home, TranslateActivity.class);
        assertEquals("[en] deleted", ((TextView) translate.findViewById(R.id.tv_target_content)).getText().toString());
        assertEquals(View.GONE, translate.findViewById(R.id.tv_right).getVisibility());
        // Event type 4 matches the mode that produced a .docx in the Office test.
        data.setEventType(4);
        data.setOfficeUrl("files/deleted.docx");
        OfficeActivity.Companion.trashStart(home, data);
        Flow.next(home, OfficeActivity.class);
        // None of the three screens stored the copy in ObjectBox.
        assertTrue(ObjectBox.INSTANCE.loadData(FileEntity.class).isEmpty()); // the copy is not saved again
    }

    @Test
    public void newCameraAlbumGoesToCropOrBackToTheList() throws Exception {
        android.app.Activity home = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NewCameraActivity.Companion.start(home);
        NewCameraActivity camera = Flow.next(home, NewCameraActivity.class);
        Flow.pick(camera, Flow.page("NEW"));
        // Started without a mode, an album pick leads on to Crop.
        Flow.next(camera, CropActivity.class);

        NewCameraActivity.Companion.start(home, "multi", 7);
        NewCameraActivity multi = Flow.next(home, NewCameraActivity.class);
        java.io.File page = Flow.page("PAGE");
        Flow.pick(multi, page);
        // In "multi" mode the pick does not open Crop; the camera sets the file path as the "url"
        // result for its caller.
        assertEquals(page.getPath(), shadowOf(multi).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void newCameraKeepsTheFirstAlbumSideOfAnIdCardOverResume() throws Exception {
        // The controller is kept so the camera can be paused and resumed around each pick, as it
        // would be behind the gallery.
        org.robolectric.android.controller.ActivityController<NewCameraActivity> controller =
                org.robolectric.Robolectric.buildActivity(NewCameraActivity.class).setup();
        NewCameraActivity camera = controller.get();
        Flow.tap(testutil.TabHost.withText(camera.findViewById(R.id.recyclerView), "证件扫描"));
        Flow.tap(camera.findViewById(R.id.btn_makeItNow)); // 身份证, two sides
        TextView tips = camera.findViewById(R.id.tv_tips);
        for (String side : new String[] {"FRONT", "BACK"}) {
            controller.pause(); // the gallery covers the camera, which resumes after the result
            Flow.pick(camera, Flow.page(side));
            controller.resume();
            // After the first side the tip must switch to the back-side prompt, which shows the
            // front survived the resume.
            if (side.equals("FRONT")) Waits.until(() -> camera.getString(R.string.tips_id_back).contentEquals(tips.getText()));
        }
        Intent display = Flow.started(camera, CertificateDisplayActivity.class.getName());
        // Both album sides reach CertificateDisplayActivity in its "data" extra.
        assertEquals(2, ((com.talvovan.ocr.entity.CertificateEntity) display.getSerializableExtra("data")).getImageUrl().size());
    }
}
