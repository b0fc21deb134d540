// Stand-in for Umeng Push's Huawei vendor channel. No vendor push service on this host: a no-op.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
