/*
 * Builds and shows a rename dialog on CommonDialogBuilder. show creates the dialog and displays it
 * at once. The returned instance's setters then add a cancel button or an input touch listener to
 * the same builder, and each returns the instance for chaining.
 */
package com.talvovan.ocr

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.talvovan.base.weight.dialog.CommonDialogBuilder

/** The rename input dialog: [onConfirm] gets the text typed in. */
class RenameDialog private constructor(private val builder: CommonDialogBuilder) {

    fun setCancelClick(click: (View, Dialog) -> Unit): RenameDialog {
        builder.withNegative("取消", click)
        return this
    }

    fun setOnTouchListener(listener: View.OnTouchListener): RenameDialog {
        builder.withInputClick(listener)
        return this
    }

    companion object {
        fun show(activity: Activity, title: String, onConfirm: (String) -> Unit): RenameDialog {
            // A null input text becomes an empty string, and the dialog is dismissed after
            // onConfirm returns.
            val dialog = RenameDialog(CommonDialogBuilder(activity).withType("5").withTitle("重命名")
                .withInputHint(title).withPositive("确定") { _, dialog, text ->
                    onConfirm(text?.toString() ?: "")
                    dialog.dismiss()
                })
            dialog.builder.show()
            return dialog
        }
    }
}
