/*
 * Touch listener on the rename input that logs a click event, tagged with the type, on each
 * press-down.
 */
package com.talvovan.superocr.file

import android.view.MotionEvent
import android.view.View

import com.talvovan.superocr.utils.spmOnClick

class FileRenameTouchListener(private val type: Int) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        if ((event?.action == MotionEvent.ACTION_DOWN)) {
            spmOnClick("wendang_page_click_wjjcmm_shurukuang_$type");
        }
        // Returning false leaves the touch unconsumed, so the view still handles it as usual.
        return false
    }
}
