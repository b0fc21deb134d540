/*
 * Shows a wrap-sized modal with a cancel button and a confirm button. Each button reports its
 * click to Tracker and then forwards to a listener registered through chainable setters. Neither
 * the back key nor an outside touch closes the dialog, and the buttons do not dismiss it
 * themselves, so closing is left to the listeners.
 */
package com.talvovan.ocr.weight

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.bytedance.applog.tracker.Tracker
import com.talvovan.ocr.R
import android.widget.Button

class PermissionDialog(context: Context):Dialog(context,R.style.dialog) {

    private var positiveListener: OnClickListener? = null
    private var negativeListener: OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        init()
    }

    /**
     * Listeners are read at click time, so setters called after show still take effect. An unset
     * listener makes its button do nothing, and the dialog stays open.
     */
    private fun init(){
        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            Tracker.onClick(it)
            negativeListener?.onClick(this)
        }
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            Tracker.onClick(it)
            positiveListener?.onClick(this)
        }
    }

    /**
     * Returns this so calls can chain, e.g.
     * PermissionDialog(ctx).setNegativeButton(a).setPositiveButton(b).show().
     */
    fun setNegativeButton(listener:OnClickListener):PermissionDialog{
        negativeListener = listener
        return this
    }

    fun setPositiveButton(listener:OnClickListener):PermissionDialog{
        positiveListener = listener
        return this
    }

    /**
     * Reads the width in pixels from the context passed in, not from the dialog's own context.
     */
    fun getScreenWidth(context: Context):Int{
        return context.resources.displayMetrics.widthPixels
    }

    interface OnClickListener{
        fun onClick(dialog:PermissionDialog)
    }

}
