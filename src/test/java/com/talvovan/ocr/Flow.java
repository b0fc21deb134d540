package com.talvovan.ocr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;


import com.talvovan.ocr.abs.OnMultiClickListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stubserver.StubServer;
import testutil.Waits;

/**
 * Steps the ocr tests share: a page with printed words, the album pick, the next screen, a tap.
 * A test class that extends it has the stand-in server running around each test.
 */
public abstract class Flow {
    protected StubServer server;

    @org.junit.Before
    public void startServer() throws java.io.IOException {
        server = server();
    }

    @org.junit.After
    public void stopServer() {
        server.stop();
    }

    /** Collects the EventMessages posted while registered. */
    public static class Events {
        public final java.util.List<Integer> codes = new java.util.ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void on(com.talvovan.base.entity.EventMessage<?> event) {
            codes.add(event.getCode());
        }
    }


    /** Starts the stand-in server; the base URL is set as MainActivity sets it before any ocr screen. */
    static StubServer server() throws java.io.IOException {
        if (Boolean.getBoolean("ocr.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        com.talvovan.ocr.service.OcrService.baseUrl = com.talvovan.superocr.global.Constants.Companion.getBASE_URL();
        for (int tries = 0; ; tries++) {
            try {
                return stubserver.StubServer.start(18080);
            } catch (java.net.BindException busy) { // another run on this machine holds the port for a while
                if (tries == 120) throw busy;
                try { Thread.sleep(1000); } catch (InterruptedException e) { throw new java.io.IOException(e); }
            }
        }
    }

    /** A photo of a white page, with the words in large black print, on a dark desk, as a PNG file. */
    static File page(String words) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1000, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(50, 50, 950, 350, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(72);
        canvas.drawText(words, 100, 230, paint);
        File file = File.createTempFile("page", ".png", android.os.Environment.getExternalStorageDirectory()); // the gallery
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the camera in a mode as the home buttons do. */
    static CameraActivity camera(int first, int second) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.Companion.start(home, first, second, 0);
        return next(home, CameraActivity.class);
    }

    /** From the camera in a mode, through the album pick and Crop's trial dialog (试用一次; 3 tries to begin with). */
    static CropActivity throughCrop(int first, int second, String words) throws Exception {
        return throughCrop(camera(first, second), words);
    }

    /** From an open camera, through the album pick and Crop's trial dialog (3 tries left). */
    static CropActivity throughCrop(CameraActivity camera, String words) throws Exception {
        pick(camera, page(words));
        CropActivity crop = next(camera, CropActivity.class);
        android.widget.TextView trials = crop.findViewById(R.id.tv_trial_count);
        Waits.until(() -> "3".contentEquals(trials.getText()));
        org.junit.Assert.assertEquals(View.GONE, crop.findViewById(R.id.iv_vip).getVisibility());
        tap(crop.findViewById(R.id.btn_next));
        tap(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "试用一次"));
        return crop;
    }

    /** Types into the open input dialog and taps its button 确定. */
    static void answer(String input) {
        android.view.ViewGroup root = (android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((android.widget.EditText) find(root, null)).setText(input);
        find(root, "确定").performClick();
    }

    /** The first view showing the text, or the first EditText when text is null. */
    static View find(View view, String text) {
        if (text == null ? view instanceof android.widget.EditText : view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the camera's album button and answers the gallery with the file. */
    static void pick(Activity camera, File file) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "gallery";
        info.activityInfo.name = "Gallery";
        shadowOf(camera.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), info);
        tap(camera.findViewById(R.id.iv_album));
        ShadowActivity.IntentForResult pick;
        do pick = shadowOf(camera).getNextStartedActivityForResult(); while (!Intent.ACTION_PICK.equals(pick.intent.getAction())); // past an earlier Crop
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Waits for the activity to start the screen, and brings that screen up. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen.getName())).setup().get();
    }

    /** Waits for the activity to start the named screen, or an implicit intent for null (others are passed over). */
    static Intent started(Activity from, String screen) {
        Intent[] found = new Intent[1];
        Waits.until(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && (screen == null ? intent.getComponent() == null
                    : intent.getComponent() != null && intent.getComponent().getClassName().equals(screen))) found[0] = intent;
            return found[0] != null;
        });
        return found[0];
    }

    /** A tap, past OnMultiClickListener's one-second guard. */
    static void tap(View view) {
        try {
            Field last = OnMultiClickListener.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

}
