package com.talvovan.base.utils;

import android.view.View;

/**
 * The click that both OnMultiClickListener classes let through, declared in Java so that
 * overrides may take View or View?.
 */
public interface MultiClickCallback {
    void onMultiClick(View v);
}
