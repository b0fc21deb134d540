/*
 * Tests the profile screens: nickname edit, log out and feedback, each after a login through
 * MineTestSupport with its own phone number. The helpers there wait for conditions, click views,
 * and catch started activities and toasts. Started activities are rebuilt from their intents, and
 * results are handed back with receiveResult, so each round trip runs inside one test.
 */
package com.talvovan.superocr.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.talvovan.base.utils.SpHelper;
import com.talvovan.superocr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.stream.Stream;


@RunWith(RobolectricTestRunner.class)
public class AccountTest extends MineTestSupport {

    @Test
    public void nicknameEditIsSavedAndShownInUserInfo() throws Exception {
        login("13800138002");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView name = info.findViewById(R.id.tv_user_name);
        // The name comes from the server, so the test waits until it is filled.
        until(() -> name.getText().length() > 0);
        click(info, R.id.ll_user_name);
        Intent edit = waitStarted(info);
        UserEditNameActivity e = Robolectric.buildActivity(UserEditNameActivity.class, edit).setup().get();
        // The edit screen starts with the current nickname in its field.
        assertEquals(name.getText().toString(), ((EditText) e.findViewById(R.id.et_name)).getText().toString());
        ((EditText) e.findViewById(R.id.et_name)).setText("新的昵称");
        tapTitleRight(e);
        until(e::isFinishing);
        // Saving finishes with RESULT_OK; handing that result to UserInfoActivity makes it show
        // the new name.
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, new Intent());
        until(() -> name.getText().toString().equals("新的昵称"));

        // A second edit screen built from the same intent rejects a one-character name with a
        // toast.
        UserEditNameActivity tooShort = Robolectric.buildActivity(UserEditNameActivity.class, edit).setup().get();
        ((EditText) tooShort.findViewById(R.id.et_name)).setText("新");
        tapTitleRight(tooShort);
        waitToast("昵称长度不正确！");
    }

    @Test
    public void settingsLogOut() throws Exception {
        login("13800138003");
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(s, R.id.btn_logout);
        // The default is true, so false proves that logout wrote the flag; the token is cleared to
        // an empty string and the screen closes.
        assertEquals(false, SpHelper.INSTANCE.get("login_state", true));
        assertEquals("", SpHelper.INSTANCE.get("token"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void feedbackIsStoredOnTheServerWithItsImage() throws Exception {
        login("13800138004");
        FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class).setup().get();

        // A 400 by 300 PNG written to the cache dir is the file the picker result points to.
        File png = new File(f.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView images = f.findViewById(R.id.recyclerView_image);
        // The first image slot opens the picker; its result is delivered by hand, with the file
        // path under ImageSelector.SELECT_RESULT.
        images.getChildAt(0).findViewById(R.id.image_item).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(png.getPath());
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, picked));

        EditText typed = f.findViewById(R.id.et_feedback);
        for (String part : new String[] {"识别", " ", "有误"}) typed.append(part); // typed a piece at a time
        assertEquals("识别 有误", typed.getText().toString());
        // nanoTime makes the text unique, so the search below finds this run's feedback among
        // files from earlier runs.
        String text = "识别结果有错字 " + System.nanoTime();
        ((EditText) f.findViewById(R.id.et_feedback)).setText(text);
        ((EditText) f.findViewById(R.id.et_contact)).setText("qq 10001");
        tapTitleRight(f);
        until(f::isFinishing);
        String stored;
        // Walks the server's feedback folder, relative to the working directory, for a
        // feedback.json that holds this text; the result is an empty string if none does.
        try (Stream<Path> s = Files.walk(Paths.get("target/stubserver-work/feedback"))) {
            stored = s.filter(p -> p.endsWith("feedback.json")).map(AccountTest::read)
                    .filter(t -> t.contains(text)).findFirst().orElse("");
        }
        // The regex uses (?s) so that . spans newlines, and it needs an images array whose first
        // element is a non-empty string.
        assertTrue(stored, stored.contains("qq 10001") && stored.matches("(?s).*\"images\": *\\[\\s*\"[^\"]+\".*"));

        // A fresh feedback screen with no text refuses to submit.
        FeedBackActivity empty = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        tapTitleRight(empty);
        waitToast("请填写内容");
    }

    /**
     * Reads a file as UTF-8 for the stream above, turning IOException into AssertionError because
     * the lambda cannot throw it.
     */
    private static String read(Path p) {
        try {
            return new String(Files.readAllBytes(p), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
