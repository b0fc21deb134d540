// Stand-in for the Umeng UMVerify (one-tap carrier login) SDK's UMTokenResultListener.
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
