/*
 * A rename dialog that holds a text field and cancel and confirm buttons, sized to two thirds of
 * the screen width. Listeners are read only when a button is clicked, so they can be set through
 * the chained setters at any time before that. Confirm trims the input and passes it to the
 * positive listener; if the trimmed text is empty, it shows a toast and keeps the dialog open.
 * Cancel calls the negative listener with a null result, or dismisses the dialog when no listener
 * is set.
 */
package com.talvovan.ocr.weight

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.talvovan.ocr.R
import com.talvovan.ocr.utils.getScreenWidth
import com.talvovan.ocr.utils.showToast

class ActionDialog(context: Context) : Dialog(context, R.style.dialog) {
    private val mContext: Context = context
    private var positiveListener: OnClickListener? = null
    private var negativeListener: OnClickListener? = null
    private val titleView by lazy {
        findViewById<TextView>(R.id.tv_title_dialog)
    }
    /**
     * The lazy lookup works only after setContentView has run in onCreate.
     */
    private val editText by lazy {
        findViewById<EditText>(R.id.et_content_dialog)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog__rename_action
        )
        // Dialog takes two thirds of the screen width
        val dw: Float = getScreenWidth(mContext) * (2 / 3f)
        if (window != null) {
            window!!.setLayout(dw.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.tv_cancel_dialog).setOnClickListener {
            if (negativeListener == null) {
                dismiss()
            } else negativeListener?.onClick(this, null)
        }
        findViewById<TextView>(R.id.tv_sure_dialog).setOnClickListener {
            val text = editText.text.toString().trim()
            if (text.isEmpty()) {
                showToast("请输入新的名字")
                return@setOnClickListener
            }
            // The dialog is not dismissed here either, and with no positive listener, confirm does
            // nothing.
            positiveListener?.onClick(this, text)
        }
    }

    fun setPositiveButton(listener: OnClickListener): ActionDialog {
        positiveListener = listener
        return this
    }

    fun setNegativeButton(listener: OnClickListener): ActionDialog {
        negativeListener = listener
        return this
    }

    interface OnClickListener {
        fun onClick(dialog: Dialog, result: String?)
    }
}
