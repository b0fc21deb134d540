/*
 * Shows a fixed-width prompt with a message and two buttons. The chainable setters store values,
 * and onCreate copies the text and color into the views once, when the dialog is first created.
 * Those setters must therefore run before the first show. The click handlers read the listener
 * fields at tap time, so a listener set later still applies. Neither button closes the dialog:
 * each passes the dialog to its listener.
 */
package com.talvovan.ocr.weight

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bytedance.applog.tracker.Tracker
import com.talvovan.ocr.R
import com.talvovan.ocr.utils.getScreenWidth

/**
 * 提示弹窗
 */
class TipsDialog(private val mContext: Context) : Dialog(mContext, R.style.dialog) {
    private var content = ""
    private var positiveText = ""
    private var negativeText = ""
    /**
     * This is a color resource id for the cancel text. 0 means the layout's own color is kept.
     */
    private var cancelColor = 0
    private var positiveListener: OnClickListener? = null
    private var negativeListener: OnClickListener? = null
    /**
     * These resolve on first access, which happens in onCreate after setContentView, so the views
     * exist by then.
     */
    private val tvContent: TextView by lazy { findViewById(R.id.tv_content) }
    private val btnCancel: TextView by lazy { findViewById(R.id.tv_cancel) }
    private val btnSure: TextView by lazy { findViewById(R.id.tv_sure) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tips)
        // The window is two thirds of getScreenWidth's result, truncated by toInt: 1080 gives 720.
        val scaleType = getScreenWidth(mContext) * 0.66666666F
        val width = scaleType.toInt()
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With both switched off, the back key and outside taps cannot close the dialog, so only a
        // listener can.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        tvContent.text = content

        // An empty string keeps the button text from the layout.
        if (positiveText.isNotEmpty()) {
            btnSure.text = positiveText
        }

        if (negativeText.isNotEmpty()) {
            btnCancel.text = negativeText
        }

        // With no negative listener set, a tap is only reported to Tracker and the dialog stays
        // open.
        btnCancel.setOnClickListener {
            Tracker.onClick(it)
            if (negativeListener != null) {
                negativeListener?.onClick(this)
            }
        }

        btnSure.setOnClickListener {
            Tracker.onClick(it)
            if (positiveListener != null) {
                positiveListener?.onClick(this)
            }
        }

        if (cancelColor != 0) {
            btnCancel.setTextColor(ContextCompat.getColor(mContext, cancelColor))
        }

    }

    fun setContent(content: String): TipsDialog {
        this.content = content
        return this
    }

    fun setPositiveListener(positiveListener: OnClickListener): TipsDialog {
        this.positiveListener = positiveListener
        return this
    }

    fun setNegativeListener(negativeListener: OnClickListener): TipsDialog {
        this.negativeListener = negativeListener
        return this
    }

    fun setPositiveListener(
        text: String,
        positiveListener: OnClickListener
    ): TipsDialog {
        this.positiveText = text
        this.positiveListener = positiveListener
        return this
    }

    fun setNegativeListener(
        text: String,
        negativeListener: OnClickListener
    ): TipsDialog {
        this.negativeText = text
        this.negativeListener = negativeListener
        return this
    }

    /**
     * This overload changes the cancel text color instead of its text. Any negative setter
     * replaces the earlier negative listener.
     */
    fun setNegativeListener(
        colorResId: Int,
        negativeListener: OnClickListener
    ): TipsDialog {
        this.cancelColor = colorResId
        this.negativeListener = negativeListener
        return this
    }

    /**
     * The listener receives the dialog so it can dismiss it or read its state.
     */
    interface OnClickListener {
        fun onClick(dialog: TipsDialog)
    }
}
