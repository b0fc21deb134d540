/*
 * Schedules a Runnable with an empty body to run one second later.
 */
package com.talvovan.ocr.http;

import android.os.Handler;

public class Test {

    private void text() {
        // The no-argument Handler binds to the calling thread's Looper, which must exist.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);
    }

}
