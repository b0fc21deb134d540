/*
 * Click callback for dialog views, with an overload carrying optional extra data.
 */
package com.talvovan.base.weight.dialog.interfaces

import android.app.Dialog
import android.view.View

interface OnDialogClickedListener {
    fun onClick(view:View,dialog:Dialog)
    fun onClick(view:View,dialog:Dialog,data:Any?)
}
