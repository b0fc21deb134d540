/*
 * Shows a dialog with a title, an optional text input and two buttons. It is configured through
 * chained setters that only store values and return this same instance. onCreate applies those
 * values once through initData, so the setters must be called before the dialog is first shown.
 * When the input is visible, the confirm button sends the trimmed text to the callback listener
 * and rejects empty input; when the input is hidden, it calls the plain positive listener. Neither
 * button dismisses the dialog itself, so closing it is left to the listeners.
 */
package com.talvovan.superocr.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.talvovan.ocr.utils.showToast
import com.talvovan.superocr.R

class ActionDialog(context: Context) : Dialog(context, R.style.dialog) {

    /**
     * Views are looked up lazily on first access, and that lookup only succeeds after
     * setContentView in onCreate. Calling getEditTextView before the dialog is created therefore
     * fails.
     */
    private val titleView: TextView by lazy { findViewById<TextView>(R.id.tv_title) }
    private val editText: EditText by lazy { findViewById<EditText>(R.id.editText) }
    private val btnCancel: TextView by lazy { findViewById<TextView>(R.id.btn_cancel) }
    private val btnSure: TextView by lazy { findViewById<TextView>(R.id.btn_sure) }

    private var positiveListener: OnClickListener? = null
    private var positiveCallbackListener: OnCallbackClickListener? = null
    private var negativeListener: OnClickListener? = null

    /**
     * An empty string or zero means the value set in the layout is kept, because initData only
     * overrides these when they are set.
     */
    private var titleText: String = ""
    private var cancelText: String = ""
    private var sureText: String = ""
    private var titleTextSize: Int = 0
    private var titleTextColor: Int = 0

    private var editTextGone: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_action)
        // Wrap-content sizing makes the dialog fit its layout instead of the theme's default
        // width.
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The back key and taps outside are both disabled, so only the button listeners can close
        // the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
        initListener()
    }

    companion object {
        fun newInstance(context: Context): ActionDialog {
            return ActionDialog(context)
        }
    }

    fun getEditTextView(): EditText {
        return editText
    }

    fun setTitleText(text: String): ActionDialog {
        titleText = text
        return this@ActionDialog
    }

    fun setTitleTextSize(size: Int): ActionDialog {
        titleTextSize = size
        return this@ActionDialog
    }

    /**
     * Expects a color resource id, which initData resolves through resources.getColor; a raw color
     * value won't work.
     */
    fun setTitleTextColor(colorResId: Int): ActionDialog {
        titleTextColor = colorResId
        return this@ActionDialog
    }



    /**
     * Hiding the input also changes which positive listener the confirm button calls.
     */
    fun setEditTextGone(editTextGone: Boolean): ActionDialog {
        this.editTextGone = editTextGone
        return this@ActionDialog
    }

    fun setPositiveButton(listener: OnClickListener): ActionDialog {
        positiveListener = listener
        return this@ActionDialog
    }
    fun setNegativeButton(listener: OnClickListener): ActionDialog {
        negativeListener = listener
        return this@ActionDialog
    }

    /**
     * The callback listener and the plain listener are stored separately, and setting one never
     * clears the other. Which one runs depends on whether the input is visible.
     */
    fun setPositiveButton(listener: OnCallbackClickListener): ActionDialog {
        positiveCallbackListener = listener
        return this@ActionDialog
    }

    fun setPositiveButton(text: String, listener: OnClickListener): ActionDialog {
        positiveListener = listener
        sureText = text
        return this@ActionDialog
    }
    fun setNegativeButton(text: String, listener: OnClickListener): ActionDialog {
        negativeListener = listener
        cancelText = text
        return this@ActionDialog
    }

    fun setPositiveButton(text: String, listener: OnCallbackClickListener): ActionDialog {
        positiveCallbackListener = listener
        sureText = text
        return this@ActionDialog
    }

    private fun initData() {
        if (titleText.isNotEmpty()) {
            titleView.text = titleText
        }
        if (titleTextSize > 0) {
            titleView.textSize = titleTextSize.toFloat()
        }
        if (titleTextColor != 0) {
            titleView.setTextColor(context.resources.getColor(titleTextColor))
        }
        if (editTextGone) {
            editText.visibility = View.GONE
        } else {
            editText.visibility = View.VISIBLE
        }
        if (cancelText.isNotEmpty()) {
            btnCancel.text = cancelText
        }
        if (sureText.isNotEmpty()) {
            btnSure.text = sureText
        }
    }

    private fun initListener() {
        btnCancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                negativeListener?.onClick(this@ActionDialog)
            }
        })
        btnSure.setOnClickListener{
        }
        btnSure.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The input's visibility is read when the button is clicked. Changing it through
                // getEditTextView after creation therefore also changes which branch runs.
                if (editText.visibility == View.VISIBLE) {
                    val result = editText.text.toString().trim()
                    // Input made only of spaces trims to empty and is rejected with a toast, and
                    // the callback is not called.
                    if (result.isEmpty()) {
                        showToast("请输入新的名字")
                    } else {
                        positiveCallbackListener?.onClick(this@ActionDialog, result)
                    }
                } else {
                    positiveListener?.onClick(this@ActionDialog)
                }
            }
        })
    }

    interface OnClickListener {
        fun onClick(dialog: ActionDialog)
    }

    interface OnCallbackClickListener {
        /**
         * result holds the trimmed input text, a String passed as Any.
         */
        fun onClick(dialog: ActionDialog, result: Any)
    }


}
