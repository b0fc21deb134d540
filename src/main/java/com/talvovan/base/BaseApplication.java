package com.talvovan.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * The app's Application base: keeps the application context for the helpers that have none.
 */
public class BaseApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    public static Context context;

    public static Context getContext() {
        return context;
    }

    public static Application getApplication() {
        return (Application) context.getApplicationContext();
    }
}
