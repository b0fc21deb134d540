/*
 * Dialog action that dismisses the dialog, then reports a click event whose key ends with the
 * given type.
 */
package com.talvovan.superocr.file

import android.app.Dialog
import android.view.View

import com.talvovan.superocr.utils.spmOnClick

/**
 * Function: 重命名dialog
 */
class RenameDialogAction(private val type: Int): Function2<View, Dialog, Unit> {

    override fun invoke(view: View, dialog: Dialog) {
        dialog.dismiss()
        spmOnClick("wendang_page_click_wjjcmm_quxiao_${type}")
    }
}
