// Stand-in for the MSA OAID SDK's ContextKeeper: gives the running Application's context.
package com.bun.miitmdid.content;

import android.content.Context;

public class ContextKeeper {
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
