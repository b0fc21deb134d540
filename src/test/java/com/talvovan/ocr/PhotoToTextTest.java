package com.talvovan.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;


import com.talvovan.ocr.db.FileEntity;
import com.talvovan.ocr.db.ObjectBox;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testutil.Waits;

/** 拍照识字: album pick, Crop behind the trial gate, recognition by the server, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoToTextTest {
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
    public void pickedPageIsRecognisedAndSaved() throws Exception {
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CameraActivity.Companion.start(home, 0, 0, 0);
        CameraActivity camera = Flow.next(home, CameraActivity.class);
        Flow.pick(camera, Flow.page("HELLO WORLD"));

        CropActivity crop = Flow.next(camera, CropActivity.class);
        TextView trials = crop.findViewById(R.id.tv_trial_count);
        Waits.until(() -> "3".contentEquals(trials.getText()));
        Flow.tap(crop.findViewById(R.id.btn_next));
        Flow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)); // 试用一次

        DisplayActivity display = Flow.next(crop, DisplayActivity.class);
        EditText text = display.findViewById(R.id.tv_content);
        Waits.until(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString(), text.getText().toString().contains("HELLO"));

        Flow.Events events = new Flow.Events();
        EventBus.getDefault().register(events);
        Flow.tap(display.findViewById(R.id.tv_right)); // 保存
        Flow.started(display, "com.talvovan.superocr.MainActivity");
        EventBus.getDefault().unregister(events);
        assertEquals(10000, (int) events.codes.get(0));
        FileEntity saved = ObjectBox.INSTANCE.loadData(FileEntity.class).get(0);
        assertEquals(text.getText().toString(), saved.getContent());
        assertEquals(1, saved.getHttpImage().size());
    }
}
