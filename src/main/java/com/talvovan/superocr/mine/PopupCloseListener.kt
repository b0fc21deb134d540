/*
 * Handles a popup's close button: it logs a vip_detail_click event marked as the close button,
 * then dismisses the window.
 */
package com.talvovan.superocr.mine

import android.view.View
import android.widget.PopupWindow
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.superocr.abs.OnMultiClickListener

class PopupCloseListener(private val popupWindow: PopupWindow): OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        markPoint("vip_detail_click") {
            it.put("button_click", "关闭")
        }

        popupWindow.dismiss()
    }

}
