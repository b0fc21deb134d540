// Stand-in for Umeng Push's OPPO vendor channel. No vendor push service on this host: a no-op.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
