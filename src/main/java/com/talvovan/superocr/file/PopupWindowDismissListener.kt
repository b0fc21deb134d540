/*
 * When the popup closes, it dismisses the window and animates the fragment's arrow icon back to
 * zero rotation over 300 ms.
 */
package com.talvovan.superocr.file

import android.widget.PopupWindow

private class PopupWindowDismissListener(
    private val window: PopupWindow,private val fragment: FileFragment
) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        window.dismiss()
        val animate = fragment.ivArrow.animate()
        animate.duration = 300L
        animate.rotation(0f)
        animate.start()
    }
}
