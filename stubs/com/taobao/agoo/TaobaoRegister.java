// Stand-in for the Agoo registration of Umeng Push (Taobao Agoo). No push server here: a no-op.
package com.taobao.agoo;

import android.content.Context;

public class TaobaoRegister {
    public static void setAccsConfigTag(Context context, String tag) {
    }
}
