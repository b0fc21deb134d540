/*
 * Drops repeated clicks: onMultiClick runs only if at least MIN_CLICK_DELAY_TIME milliseconds have
 * passed since the last accepted click.
 */
package com.talvovan.superocr.abs

import android.view.View
import com.talvovan.base.utils.MultiClickCallback

/**
 * 防止短时间内重复点击
 */
abstract class OnMultiClickListener : View.OnClickListener, MultiClickCallback {
    @JvmField
    var lastClickTime: Long = 0

    @JvmField
    val MIN_CLICK_DELAY_TIME = 1000

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // Ignored clicks leave lastClickTime unchanged, so clicks 600 and 1000 ms after an
        // accepted one run only the second.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime
            onMultiClick(v)
        }
    }
}
