// Stand-in for the Umeng UMVerify SDK's UMVerifyHelper (one-tap login through the mobile carrier). There is
// no carrier here: every pre-fetch, environment check and token request fails, reported on the main
// thread as the SDK does, so the app falls back to its SMS login.
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

public class UMVerifyHelper {
    private static final String UNAVAILABLE =
            "{\"code\":\"600002\",\"msg\":\"one-tap login is not available on this host\"}";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UMTokenResultListener authListener;

    private UMVerifyHelper(UMTokenResultListener listener) {
        authListener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setLoggerEnable(boolean enable) {
    }

    public void setAuthListener(UMTokenResultListener listener) {
        authListener = listener;
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void checkEnvAvailable(int type) {
        failToken();
    }

    public void accelerateLoginPage(int timeout, UMPreLoginResultListener listener) {
        MAIN.post(() -> listener.onTokenFailed("", UNAVAILABLE));
    }

    public void getLoginToken(Context context, int timeout) {
        failToken();
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private void failToken() {
        MAIN.post(() -> {
            if (authListener != null) authListener.onTokenFailed(UNAVAILABLE);
        });
    }
}
