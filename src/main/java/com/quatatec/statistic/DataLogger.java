package com.quatatec.statistic;

import android.util.Log;

/**
 * Logs the SDK's errors; they are never passed back to the app.
 */
public final class DataLogger {

    private static final String TAG = "NiuData";

    private DataLogger() {
    }

    public static void logException(Throwable e) {
        Log.w(TAG, "NiuData error", e);
    }
}
