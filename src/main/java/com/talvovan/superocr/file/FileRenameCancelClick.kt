/*
 * Cancel handler for the rename dialog: it dismisses the dialog, then logs a click event whose
 * name ends with the given type.
 */
package com.talvovan.superocr.file

import android.app.Dialog
import android.view.View

import com.talvovan.superocr.utils.spmOnClick

/**
 * 取消修改名字
 */
class FileRenameCancelClick(private val type: Int) : Function2<View, Dialog, Unit> {

    override fun invoke(itemView: View, dialog: Dialog) {
        dialog.dismiss()
        spmOnClick("wendang_page_click_wjjcmm_quxiao_$type");
    }
}
