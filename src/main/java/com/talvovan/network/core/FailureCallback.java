package com.talvovan.network.core;

/**
 * RxSubscriber's failure callback, declared in Java so that overrides may take the message as
 * String or String?.
 */
public interface FailureCallback {
    void onFailure(String msg, int code);
}
