package com.talvovan.superocr.mine;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/** Test shadow: plays the platform app, handing the next sign-in the user info that a test sets; with none set, it refuses. */
@Implements(UMShareAPI.class)
public class ShadowUMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;
    private static Map<String, String> answer;

    /** The user-info map (unionid, name, iconurl …) that the next getPlatformInfo answers. */
    static void answerNext(Map<String, String> userInfo) {
        answer = userInfo;
    }

    @Implementation
    protected void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> userInfo = answer;
        answer = null;
        listener.onStart(platform);
        if (userInfo != null) {
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(userInfo));
        } else {
            listener.onError(platform, 0, new IllegalStateException("social sign-in is not available"));
        }
    }
}
