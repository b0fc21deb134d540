/*
 * Shows a confirmation dialog for unbinding, set up in builder style. The setters only store
 * values in fields. The views are filled in onCreate, which runs on the first show: it sets the
 * content view, sizes the window, wires both buttons and then calls initData to copy the stored
 * values into the views. For that reason, setters called after the first show are not applied to
 * the views.
 */
package com.talvovan.superocr.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.talvovan.ocr.utils.getScreenWidth
import com.talvovan.superocr.R

/**
 * 解绑二次提示弹窗
 */
class UnbundlingDialog constructor(context: Context) : Dialog(context, R.style.dialog) {
    /**
     * These lookups resolve on first access, which has to come after setContentView in onCreate.
     * initData and the click wiring both respect that order.
     */
    private val tvTitle by lazy { findViewById<TextView>(R.id.tv_title) }
    private val tvContent by lazy { findViewById<TextView>(R.id.tv_content) }
    private val tvCancelTips by lazy { findViewById<TextView>(R.id.tv_cancel_tips) }
    private val btnCancel by lazy { findViewById<TextView>(R.id.btn_cancel) }
    private val btnSure by lazy { findViewById<TextView>(R.id.btn_sure) }
    private val ivCareful by lazy { findViewById<ImageView>(R.id.iv_careful) }

    private var title = ""
    private var content: SpannableString? = null
    private var tips = ""
    private var positiveText = ""
    private var negativeText = ""
    private var isShowTitleFlag = false
    private var positiveListener: OnClickListener? = null
    private var negativeListener: OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_unbundling)
        // The width is 80% of the screen, so a 1080 px wide screen gives an 864 px wide dialog,
        // while the height wraps its content.
        window?.setLayout((context.getScreenWidth() * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        // Neither handler dismisses the dialog, so a listener must call dismiss itself. With no
        // listener set, a tap is only reported to Tracker.
        btnCancel.setOnClickListener {
            Tracker.onClick(it)
            negativeListener?.onClick(this)
        }
        btnSure.setOnClickListener {
            Tracker.onClick(it)
            positiveListener?.onClick(this)
        }
        initData()
    }

    /**
     * Empty or unset fields leave the layout defaults in place. The warning icon and tips line are
     * only ever made visible here, never hidden.
     */
    private fun initData() {
        if (title.isNotEmpty()) {
            tvTitle.text = title
        }
        if (isShowTitleFlag) {
            ivCareful.visibility = View.VISIBLE
        }
        if (!content.isNullOrEmpty()) {
            tvContent.text = content
            // This lets any ClickableSpan inside the content react to taps.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
        }
        if (tips.isNotEmpty()) {
            tvCancelTips.visibility = View.VISIBLE
            tvCancelTips.text = tips
        }
        if (positiveText.isNotEmpty()) {
            btnSure.text = positiveText
        }
        if (negativeText.isNotEmpty()) {
            btnCancel.text = negativeText
        }
    }

    fun setTitle(title: String): UnbundlingDialog {
        this.title = title
        return this
    }

    fun setTitleFlag(isShow: Boolean): UnbundlingDialog {
        isShowTitleFlag = isShow
        return this
    }

    /**
     * The plain string is wrapped so that both overloads share the one spannable field that
     * initData reads.
     */
    fun setContent(content: String): UnbundlingDialog {
        this.content = SpannableString(content)
        return this
    }

    fun setContent(content: SpannableString): UnbundlingDialog {
        this.content = content
        return this
    }

    fun setTips(tips: String): UnbundlingDialog {
        this.tips = tips
        return this
    }

    /**
     * The text applies only if it is non-empty, but the listener is stored either way.
     */
    fun setPositiveButton(text: String, listener: OnClickListener): UnbundlingDialog {
        positiveText = text
        positiveListener = listener
        return this
    }

    fun setNegativeButton(text: String, listener: OnClickListener): UnbundlingDialog {
        negativeText = text
        negativeListener = listener
        return this
    }

    interface OnClickListener {
        fun onClick(dialog: UnbundlingDialog?)
    }

    companion object {
        /**
         * This behaves the same as calling the constructor directly, because the apply block is
         * empty.
         */
        fun newInstance(context: Context): UnbundlingDialog {
            return UnbundlingDialog(context).apply {
            }
        }
    }
}
