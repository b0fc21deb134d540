/*
 * Closes the popup held in a shared ObjectRef and reports a click event.
 */
package com.talvovan.superocr.file

import android.view.View
import android.widget.PopupWindow

import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.utils.spmOnClick

import kotlin.jvm.internal.Ref

class PopupDocSortClickListener(private val popupRef: Ref.ObjectRef<PopupWindow>): OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        // The Ref is read at click time, so it must be set by then.
        popupRef.element.dismiss()
        spmOnClick("wendang_page_click_paixuquxiao")
    }
}
