// Stand-in for Umeng Push's Xiaomi vendor channel. No vendor push service on this host: a no-op.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
