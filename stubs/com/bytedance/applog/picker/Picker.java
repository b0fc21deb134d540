// Stand-in for ByteDance AppLog's Picker (its visual event-picking tool); not rebuilt.
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker {
    public Picker(Application application, InitConfig config) {
    }
}
