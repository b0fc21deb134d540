package com.talvovan.ocr.http;

/**
 * BaseObserver's callbacks, declared in Java so that overrides may take nullable or non-null
 * arguments.
 */
public interface ObserverCallback<T> {
    void onSuccess(T t);

    void onError(String msg);
}
