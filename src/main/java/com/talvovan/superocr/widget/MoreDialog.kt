/*
 * A bottom-anchored, full-width menu dialog with rename, share, delete and cancel buttons. Callers
 * attach listeners through setters that return the dialog, so the calls can be chained. Each
 * button click is first reported to Tracker and then passed to the matching listener along with
 * the dialog. Only cancel dismisses the dialog by itself; the other actions leave dismissal to
 * their listener.
 */
package com.talvovan.superocr.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.talvovan.superocr.R

class MoreDialog(context: Context) : Dialog(
    context, R.style.dialog
) {

    private var renameListener: OnItemClickListener? = null
    private var shareListener: OnItemClickListener? = null
    private var deleteListener: OnItemClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_more_layout)

        // Turns off back-key cancelling, while the next line lets a touch outside the window close
        // the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(true)
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.dialogAnim)
        }
        // The listener fields are read when the click happens, not here, so listeners set after
        // the dialog is shown still take effect; an unset listener makes the button do nothing.
        findViewById<TextView>(R.id.btn_rename)?.setOnClickListener {
            Tracker.onClick(it)
            renameListener?.onClick(this@MoreDialog)
        }
        findViewById<TextView>(R.id.btn_share)?.setOnClickListener {
            Tracker.onClick(it)
            shareListener?.onClick(this@MoreDialog)
        }
        findViewById<TextView>(R.id.btn_delete)?.setOnClickListener {
            Tracker.onClick(it)
            deleteListener?.onClick(this@MoreDialog)
        }
        findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }

    }

    fun setRenameOnClickListener(listener: OnItemClickListener):MoreDialog {
        this.renameListener = listener
        return this
    }
    fun setShareOnClickListener(listener: OnItemClickListener):MoreDialog{
        this.shareListener = listener
        return this
        
    }
    fun setDeleteOnClickListener(listener: OnItemClickListener):MoreDialog{
        this.deleteListener = listener
        return this
    }

    companion object{
        fun newInstance(context: Context):MoreDialog{
            val dialog = MoreDialog(
                context = context
            )
            // Showing the dialog here runs onCreate before the caller can chain any setters, which
            // works only because the click handlers read the listeners lazily.
            dialog.show()
            return dialog
        }
    }

    /**
     * 菜单项点击事件监听接口
     */
    interface OnItemClickListener {
        /**
         * Receives the dialog so the handler can dismiss it after acting.
         */
        fun onClick(dialog: MoreDialog)
    }
}
