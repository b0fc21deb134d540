/*
 * Click listener for the sort popup's cancel action: it closes the popup, then reports a click
 * event through spmOnClick.
 */
package com.talvovan.superocr.file

import android.view.View
import android.widget.PopupWindow
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.utils.spmOnClick

private class PopupDocSortCancelListener(private val popupWindow: PopupWindow) :
    OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        popupWindow.dismiss()
        spmOnClick("wendang_page_click_paixuquxiao")
    }
}
