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

import testutil.Waits;

/** Steps the ocr tests share: a page with printed words, the album pick, the next screen, a tap. */
public final class Flow {

    /** Collects the EventMessages posted while registered. */
    public static class Events {
        public final java.util.List<Integer> codes = new java.util.ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void on(com.talvovan.base.entity.EventMessage<?> event) {
            codes.add(event.getCode());
        }
    }


    /** Starts the stand-in server; the base URL is set as MainActivity sets it before any ocr screen. */
    static stubserver.StubServer server() throws java.io.IOException {
        if (Boolean.getBoolean("ocr.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        com.talvovan.ocr.service.OcrService.baseUrl = com.talvovan.superocr.global.Constants.Companion.getBASE_URL();
        return stubserver.StubServer.start(18080);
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
        File file = File.createTempFile("page", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the camera's album button and answers the gallery with the file. */
    static void pick(Activity camera, File file) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "gallery";
        info.activityInfo.name = "Gallery";
        shadowOf(camera.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), info);
        tap(camera.findViewById(R.id.iv_album));
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Waits for the activity to start the screen, and brings that screen up. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen.getName())).setup().get();
    }

    /** Waits for the activity to start the named screen (other intents are passed over). */
    static Intent started(Activity from, String screen) {
        Intent[] found = new Intent[1];
        Waits.until(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen)) found[0] = intent;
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

    private Flow() {
    }
}
