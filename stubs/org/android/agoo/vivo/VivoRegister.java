// Stand-in for Umeng Push's vivo vendor channel. No vendor push service on this host: a no-op.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
