/*
 * Throttles clicks for any view using a subclass of this listener. Every click is passed to
 * Tracker, but onMultiClick runs only when at least 1000 ms have passed since the last accepted
 * click.
 */
package com.talvovan.ocr.abs

import android.view.View
import com.talvovan.base.utils.MultiClickCallback
import com.bytedance.applog.tracker.Tracker

/**
 * 点击事件的简单封装
 */
abstract class OnMultiClickListener : View.OnClickListener, MultiClickCallback {

    companion object{
        private const val MIN_CLICK_DELAY_TIME = 1000
        /**
         * Kept in the companion, so all instances share it: an accepted click on one view blocks
         * clicks on every other view for the delay.
         */
        private var lastClickTime: Long = 0
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        val curClickTime = System.currentTimeMillis()
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime
            onMultiClick(v)
        }
    }
}
