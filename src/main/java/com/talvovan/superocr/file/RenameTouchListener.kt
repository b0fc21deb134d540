/*
 * Reports a click event keyed by type on each touch-down, without consuming the touch.
 */
package com.talvovan.superocr.file

import android.view.MotionEvent
import android.view.View

import com.talvovan.superocr.utils.spmOnClick

class RenameTouchListener(private val type: Int): View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event != null) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                spmOnClick("wendang_page_click_wjjcmm_shurukuang_${type}")
            }
        }
        // Returning false lets the view's own touch handling still run.
        return false
    }
}
