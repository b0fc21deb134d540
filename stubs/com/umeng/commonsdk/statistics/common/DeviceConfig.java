// Stand-in for the Umeng common SDK's DeviceConfig. This host has no advertising id (OAID), so it is empty.
package com.umeng.commonsdk.statistics.common;

import android.content.Context;

public class DeviceConfig {
    public static String getOaid(Context context) {
        return "";
    }
}
