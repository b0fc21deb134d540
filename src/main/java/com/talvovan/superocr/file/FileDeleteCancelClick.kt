/*
 * Handles the cancel button of the delete dialog by logging a click event tagged with the given
 * type, then dismissing the dialog.
 */
package com.talvovan.superocr.file

import android.app.Dialog
import android.view.View

import com.talvovan.superocr.utils.spmOnClick

// 取消删除
class FileDeleteCancelClick(private val type: Int) : Function2<View, Dialog, Unit> {

    override fun invoke(itemView: View, dialog: Dialog) {
        spmOnClick("wendang_page_click_scwjjtc_quxiao_$type");
        dialog.dismiss()
    }
}
