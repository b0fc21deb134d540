// Stand-in for the Umeng Push SDK's MessageSharedPrefs. No push service reads the setting: a no-op.
package com.umeng.message;

import android.content.Context;

public class MessageSharedPrefs {
    private static final MessageSharedPrefs INSTANCE = new MessageSharedPrefs();

    public static MessageSharedPrefs getInstance(Context context) {
        return INSTANCE;
    }

    public void setDisplayNotificationNumber(int number) {
    }
}
