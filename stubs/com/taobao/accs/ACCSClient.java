// Stand-in for the ACCS push channel client of Umeng Push (Taobao ACCS). No push server here: a no-op.
package com.taobao.accs;

import android.content.Context;

public class ACCSClient {
    public static void init(Context context, AccsClientConfig config) {
    }
}
