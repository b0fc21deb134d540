// Stand-in for the Umeng Share SDK's UMShareAPI. Social sign-in (WeChat/QQ) is not rebuilt: there is no
// platform app or server here, so every sign-in request ends in onError. Only test code may call
// answerNextForTest to hand the next request a platform's user-info map, as the SDK would after the
// platform app returns.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final int ACTION_GET_PROFILE = 2;
    private static volatile Map<String, String> testAnswer;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** For tests only: the user-info map (unionid, name, iconurl …) the next getPlatformInfo answers; null refuses again. */
    public static void answerNextForTest(Map<String, String> userInfo) {
        testAnswer = userInfo;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> answer = testAnswer;
        testAnswer = null;
        listener.onStart(platform);
        if (answer != null) {
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(answer));
        } else {
            listener.onError(platform, 0, new IllegalStateException("social sign-in is not available"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
