/*
 * Dialog action that reports a click event whose key ends with the given type, then dismisses the
 * dialog.
 */
package com.talvovan.superocr.file

import android.app.Dialog
import android.view.View

import com.talvovan.superocr.utils.spmOnClick

class DeleteDialogAction(private val type: Int): Function2<View, Dialog, Unit> {

    override fun invoke(view: View, dialog: Dialog) {
        spmOnClick("wendang_page_click_scwjjtc_quxiao_${type}")
        dialog.dismiss()
    }
}
