// Stand-in for the Umeng UMVerify SDK's UMPreLoginResultListener (outcome of pre-fetching the number).
package com.umeng.umverify.listener;

public interface UMPreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
