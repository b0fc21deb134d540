/*
 * Covers the photo-to-text mode end to end. A printed page goes through Crop's trial gate to
 * DisplayActivity, whose recognised text is copied, checked against the image, renamed and saved.
 * A second test checks that the chosen language and handwriting mode reach the server as the
 * languageType field and the handwriting endpoint.
 */
package com.talvovan.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;


import com.talvovan.ocr.db.FileEntity;
import com.talvovan.ocr.db.ObjectBox;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.Waits;

/** 拍照识字: album pick, Crop behind the trial gate, recognition by the server, save. */
@RunWith(RobolectricTestRunner.class)
public class PhotoToTextTest extends Flow {
    @Test
    public void pickedPageIsRecognisedAndSaved() throws Exception {
        // Mode 0, 0 is the text-recognition camera; once past Crop it leads to DisplayActivity.
        CropActivity crop = Flow.throughCrop(0, 0, "HELLO WORLD");

        DisplayActivity display = Flow.next(crop, DisplayActivity.class);
        EditText text = display.findViewById(R.id.tv_content);
        // Recognition is asynchronous, so the test waits for any text before checking it.
        Waits.until(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString(), text.getText().toString().contains("HELLO"));

        Flow.tap(display.findViewById(R.id.tv_copy));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) display.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied text is the content with surrounding whitespace trimmed.
        assertEquals(text.getText().toString().trim(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        Flow.tap(display.findViewById(R.id.tv_check)); // 校对
        // 校对 shows the image panel, so the text can be compared with the page.
        assertEquals(android.view.View.VISIBLE, display.findViewById(R.id.ll_showImg).getVisibility());
        Flow.tap(display.findViewById(R.id.tv_title)); // rename
        Flow.answer("合同");

        Flow.Events events = new Flow.Events();
        // Registered only around the save, so the first collected code must be the save's 10000.
        EventBus.getDefault().register(events);
        Flow.tap(display.findViewById(R.id.tv_right)); // 保存
        Flow.started(display, "com.talvovan.superocr.MainActivity");
        EventBus.getDefault().unregister(events);
        assertEquals(10000, (int) events.codes.get(0));
        FileEntity saved = ObjectBox.INSTANCE.loadData(FileEntity.class).get(0);
        assertEquals(text.getText().toString(), saved.getContent());
        assertEquals("合同", saved.getFileName());
        // A single picked page gives one stored image.
        assertEquals(1, saved.getHttpImage().size());
    }

    @Test
    public void chosenLanguageAndHandwritingReachTheServer() throws Exception {
        CameraActivity camera = Flow.camera(0, 0);
        Flow.tap(camera.findViewById(R.id.tv_title)); // the recognition language
        androidx.recyclerview.widget.RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.tv_language);
        Waits.until(() -> list.getChildCount() > 0);
        // The first row of the language dialog is 自动检测; it sets the title and makes the page's
        // mixed Chinese and English text readable.
        Flow.tap(list.getChildAt(0).findViewById(R.id.rootView)); // 自动检测 reads Chinese and English
        assertEquals("自动检测", ((TextView) camera.findViewById(R.id.tv_title)).getText().toString());
        EditText text = Flow.next(Flow.throughCrop(camera, "中文识别 PRINTED"), DisplayActivity.class).findViewById(R.id.tv_content);
        Waits.until(() -> text.getText().toString().contains("PRINTED"));
        assertTrue(text.getText().toString(), text.getText().toString().contains("中文"));
        // lastFields returns the form of the latest request to that path, so the chosen language
        // must reach it as "auto".
        assertEquals("auto", server.lastFields("/api/ocr/generalBasic").get("languageType"));

        // The same camera is reused, and pick() passes over the Crop started in the first round.
        Flow.tap(camera.findViewById(R.id.btn_handwriting)); // 手写体
        EditText hand = Flow.next(Flow.throughCrop(camera, "WRITTEN"), DisplayActivity.class).findViewById(R.id.tv_content);
        Waits.until(() -> hand.getText().toString().contains("WRITTEN"));
        // A non-null form shows that the handwriting mode sent its request to the handwriting
        // endpoint.
        assertNotNull(server.lastFields("/api/ocr/generalHandwriting"));
    }
}
