// Stand-in for ByteDance AppLog's Tracker (auto-tracking of clicks). Analytics is not rebuilt: no-ops.
package com.bytedance.applog.tracker;

import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

public class Tracker {
    public static void onClick(View view) {
    }

    public static void onCheckedChanged(CompoundButton button, boolean isChecked) {
    }

    public static void onMenuItemClick(MenuItem item) {
    }
}
