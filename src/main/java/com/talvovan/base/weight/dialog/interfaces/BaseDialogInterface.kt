/*
 * Contract for showing a dialog from a builder, then dismissing, cancelling or checking it.
 */
package com.talvovan.base.weight.dialog.interfaces

import android.app.Dialog

import com.talvovan.base.weight.dialog.base.BaseDialogBuilder

interface BaseDialogInterface {
    fun show(baseDialogBuilder: BaseDialogBuilder<*, *>):Dialog?
    fun dismissDialog()
    fun cancelDialog()
    fun dialogIsShow():Boolean
}
