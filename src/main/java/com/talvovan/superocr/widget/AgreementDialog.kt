/*
 * Shows a non-cancelable, fixed-width agreement dialog whose title, body, button labels and click
 * callbacks are collected by chained setters and applied only when the dialog is first created.
 * Callers build it with newInstance or the constructor, call the setters, then show it. onCreate
 * inflates the layout, sizes the window, copies the stored values into the lazily found views in
 * initData and wires the buttons in initListener. Setters called after the first show change only
 * the stored fields, not the views. The buttons never dismiss the dialog themselves, so the
 * callbacks receive it and must close it.
 */
package com.talvovan.superocr.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.talvovan.superocr.R

/**
 * 通用对话框
 */
class AgreementDialog : Dialog {
    /**
     * 上下文
     */
    private val mContext: Context

    /**
     * 标题区
     */
    private val tvTitle: TextView by lazy { findViewById<TextView>(R.id.tv_title_agreement_dialog) }

    /**
     * 内容区
     */
    private val tvContent: TextView by lazy { findViewById<TextView>(R.id.tv_content_agreement_dialog) }

    /**
     * 左侧按钮
     */
    private val btnDisagree: Button by lazy { findViewById<Button>(R.id.btn_disagree) }

    /**
     * 右侧按钮
     */
    private val btnAgree: Button by lazy { findViewById<Button>(R.id.btn_agree) }

    /**
     * The dialog theme from R.style.dialog is applied here, and the context is kept so onCreate
     * can look up the window manager.
     */
    constructor(context: Context) : super(context, R.style.dialog) {
        mContext = context
    }

    /**
     * 标题
     */
    fun setTitle(title: String): AgreementDialog {
        this.title = title
        return this
    }

    /**
     * 内容
     */
    fun setContent(content: String): AgreementDialog {
        this.content = content
        return this
    }

    /**
     * 内容
     */
    fun setContent(content: SpannableString): AgreementDialog {
        // A spanned body wins over a plain string body, because initData applies it second.
        this.contentSpanned = content
        return this
    }

    /**
     * 内容
     */
    fun setContent(content: SpannableString, textSize: Int): AgreementDialog {
        this.contentSpanned = content
        this.contentSize = textSize
        return this
    }

    /**
     * 内容
     */
    fun setContent(content: String, textSize: Int): AgreementDialog {
        this.content = content
        this.contentSize = textSize
        return this
    }

    /**
     * 确定按钮
     */
    fun setPositiveButton(listener: OnClickListener): AgreementDialog {
        positiveListener = listener
        return this
    }

    /**
     * 取消按钮
     */
    fun setNegativeButton(listener: OnClickListener): AgreementDialog {
        negativeListener = listener
        return this
    }

    /**
     * 确定按钮
     */
    fun setPositiveButton(text: String, listener: OnClickListener): AgreementDialog {
        agreeBtnText = text
        positiveListener = listener
        return this
    }

    /**
     * 取消按钮
     */
    fun setNegativeButton(text: String, listener: OnClickListener): AgreementDialog {
        disagreeBtnText = text
        negativeListener = listener
        return this
    }

    /**
     * 标题字符串
     */
    private var title = ""

    /**
     * 内容字符串
     */
    private var content = ""

    /**
     * 内容字符串
     */
    private var contentSpanned: SpannableString? = null

    /**
     * 内容字符串大小
     */
    private var contentSize = 0

    /**
     * 同意文字
     */
    private var agreeBtnText = ""

    /**
     * 拒绝文字
     */
    private var disagreeBtnText = ""

    /**
     * 正确按钮回调
     */
    private var positiveListener: OnClickListener? = null

    /**
     * 错误按钮回调
     */
    private var negativeListener: OnClickListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement)
        val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val d = wm.defaultDisplay // 获取屏幕宽、高用
        // For a display 1080 px wide the dialog is 1080 * 4 / 5 = 864 px, and integer division
        // drops any remainder.
        val dialogWidth = d.width * 4 / 5 // 宽度设置为屏幕的0.8
        window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Back presses and outside touches cannot close the dialog, so the only exits are the
        // button callbacks.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
        initListener()
    }

    private fun initData() {
        // An empty title hides the title view entirely instead of leaving a blank row.
        if (title.isNotEmpty()) {
            tvTitle.text = title
            tvTitle.visibility = View.VISIBLE
        } else {
            tvTitle.visibility = View.GONE
        }
        // Empty strings and a zero size leave the layout's own text and size in place.
        if (content.isNotEmpty()) {
            tvContent.text = content
        }
        if (contentSpanned != null) {
            tvContent.text = contentSpanned
            // Link movement makes clickable spans inside the body react to taps.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
        }
        if (contentSize > 0) {
            // TextView reads this float in sp, so 14 becomes 14 sp.
            tvContent.textSize = contentSize.toFloat()
        }
        if (agreeBtnText.isNotEmpty()) {
            btnAgree.text = agreeBtnText
        }
        if (disagreeBtnText.isNotEmpty()) {
            btnDisagree.text = disagreeBtnText
        }
    }

    private fun initListener() {
        // Each click is reported to the tracker first, and with no listener set the press does
        // nothing else.
        btnAgree.setOnClickListener {
            Tracker.onClick(it)
            positiveListener?.onClick(this)
        }
        btnDisagree.setOnClickListener {
            Tracker.onClick(it)
            negativeListener?.onClick(this)
        }
    }

    /**
     * The callback is handed the dialog itself so the caller can dismiss it.
     */
    interface OnClickListener {
        fun onClick(dialog: AgreementDialog)
    }

    companion object {
        fun newInstance(context: Context): AgreementDialog {
            return AgreementDialog(context)
        }
    }
}
