// Stand-in for the MSA OAID SDK (native, vendor-only). This host has no advertising id service, so the
// listener hears at once that OAID is not supported, with an empty id.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) listener.OnSupport(false, () -> "");
        return 0;
    }
}
