/*
 * Exercises the profile screen under Robolectric with native graphics, so real bitmaps are decoded
 * and compressed. Each test logs in, builds the screen, waits for the fields the server fills,
 * makes a change and checks the result on screen. It then checks it again on a freshly built
 * screen or through the server's API. The avatar test feeds a generated PNG back as the image
 * picker's result and checks that the server stored a smaller JPEG.
 */
package com.talvovan.superocr.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.talvovan.superocr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** UserInfoActivity: the profile with its review marks, sex and birthday, and a new avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest extends MineTestSupport {

    /**
     * The cast assumes the id names a TextView; any other view type throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void sexAndBirthdayAreSavedAndANicknameInReviewIsMarked() throws Exception {
        login("13800138021");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The profile loads from the server, so the test waits for the sex field to show its
        // default before checking the other fields.
        until(() -> text(info, R.id.tv_user_sex).equals("保密"));
        assertEquals("未选择", text(info, R.id.tv_user_birthday));
        // The review mark stays hidden while no change is waiting for review.
        assertEquals(View.GONE, info.findViewById(R.id.is_review).getVisibility());

        click(info, R.id.ll_user_sex);
        Application app = RuntimeEnvironment.getApplication();
        // The sex choice is a PopupWindow, which Robolectric tracks on the application's shadow
        // rather than the activity's.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sex_woman).performClick();
        assertEquals("女", text(info, R.id.tv_user_sex));
        waitToast("修改成功");
        click(info, R.id.ll_user_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 4 is May and the saved date reads 1990-05-20.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the callbacks the positive button posted before the label is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-05-20", text(info, R.id.tv_user_birthday));
        // Two toasts in all, one for the sex change and one for the birthday.
        until(() -> ShadowToast.shownToastCount() == 2);

        // a new nickname waits for review on the server; the profile shows it with its mark
        call("api/user/name", "{\"name\":\"审核中的名字\"}");
        // A new screen re-reads the profile from the server, showing that sex and birthday were
        // stored there and not just on screen.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        until(() -> text(again, R.id.tv_user_birthday).equals("1990-05-20"));
        assertEquals("女", text(again, R.id.tv_user_sex));
        assertEquals("审核中的名字", text(again, R.id.tv_user_name));
        assertEquals(View.VISIBLE, again.findViewById(R.id.is_review).getVisibility());
    }

    @Test
    public void aPickedAvatarIsCompressedUploadedAndShownInReview() throws Exception {
        login("13800138022");
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front so the photo path runs without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // A non-empty name shows that the profile has loaded before the avatar row is tapped.
        until(() -> text(info, R.id.tv_user_name).length() > 0);
        assertEquals("更换头像", text(info, R.id.tv_change_head));
        click(info, R.id.ll_avatar);
        Intent open = waitStarted(info);
        UpdateAvatarActivity avatar = Robolectric.buildActivity(UpdateAvatarActivity.class, open).setup().get();
        click(avatar, R.id.tv_update);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo).performClick();
        // Choosing the album starts the image selector, whose intent is taken from the avatar
        // screen's queue.
        Intent pick = shadowOf(avatar).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra(ImageSelectorActivity.EXTRA_SINGLE, false));

        File photo = new File(avatar.getCacheDir(), "photo.png");
        // 1200 × 900 random pixels from a fixed seed give the same image on every run. Noise
        // compresses poorly, so the PNG stays large and a compressed JPEG of it comes out smaller.
        BufferedImage im = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
        Random noise = new Random(1);
        for (int x = 0; x < 1200; x++) for (int y = 0; y < 900; y++) im.setRGB(x, y, noise.nextInt());
        ImageIO.write(im, "png", photo);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picked path goes back in the result list under the key ImageSelector reads, as the
        // selector itself would return it.
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, picked));
        waitToast("修改成功");
        // Back closes the avatar screen; its result code is then handed to the profile screen by
        // hand, because Robolectric does not deliver results between built activities.
        avatar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(info).receiveResult(open, shadowOf(avatar).getResultCode(), new Intent());
        // After the upload, the profile's avatar label changes to the in-review text.
        until(() -> text(info, R.id.tv_change_head).equals("头像审核中"));

        // the server keeps the compressed upload (JPEG, smaller than the PNG) as the avatar in review
        String url = call("api/auth/me", null).getAsJsonObject("user").getAsJsonObject("green")
                .getAsJsonObject("avatar").get("text").getAsString();
        byte[] stored;
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            stored = r.body().bytes();
        }
        // A JPEG starts with the bytes FF D8. Together with the size check, this shows that the
        // server stored the compressed upload and not the original PNG.
        assertTrue(stored.length > 0 && stored.length < photo.length() && stored[0] == (byte) 0xFF && stored[1] == (byte) 0xD8);
    }
}
