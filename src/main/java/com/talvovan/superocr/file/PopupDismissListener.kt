/*
 * When the popup is dismissed, dismisses the window and rotates the fragment's arrow back to 0
 * degrees over 300 ms.
 */
package com.talvovan.superocr.file

import android.widget.PopupWindow

class PopupDismissListener(private val window: PopupWindow, private val fragment: FileFragment): PopupWindow.OnDismissListener {

    override fun onDismiss() {
        window.dismiss()
        fragment.ivArrow.animate().apply {
            setDuration(300)
            rotation(0.0f)
            start()
        }
    }
}
