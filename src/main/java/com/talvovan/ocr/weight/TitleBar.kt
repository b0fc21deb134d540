/*
 * Builds a title bar by inflating a layout into this RelativeLayout, with a back button, a title,
 * a right text and a right image. The setters change visibility or text and store the caller's
 * OnClickListener in a field. Click handlers read that field at tap time, so swapping the listener
 * needs no new handler. Back and image taps are reported to Tracker first, while title and
 * right-text taps go through OnMultiClickListener. Every constructor calls init, so the children
 * exist before any lazy lookup.
 */
package com.talvovan.ocr.weight

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.talvovan.ocr.R
import com.talvovan.ocr.abs.OnMultiClickListener

/**
 * 标题栏
 */
class TitleBar : RelativeLayout {

    /**
     * Each constructor sets this before init reads it.
     */
    private lateinit var mContext: Context

    private var mListener: OnClickListener? = null

    private var rightListener: OnClickListener? = null

    private var titleListener: OnClickListener? = null

    private var rightImageListener: OnClickListener? = null

    /**
     * Resolved on first access from the children that init inflated into this bar.
     */
    private val btnBack: ImageView by lazy { findViewById(R.id.iv_back) }

    private val titleTextView: TextView by lazy { findViewById(R.id.tv_title) }

    private val rightTextView: TextView by lazy { findViewById(R.id.tv_right) }

    private val rightImage: ImageView by lazy { findViewById(R.id.iv_right) }

    constructor(context: Context) : super(context) {
        this.mContext = context
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        this.mContext = context
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        this.mContext = context
        init()
    }

    private fun init() {
        // attachToRoot is true, so the inflated views become children of this bar, and
        // findViewById on the bar finds them.
        LayoutInflater.from(mContext).inflate(R.layout.view_base_title_bar, this, true)
    }


    /**
     * 设置标题
     */
    fun setTitle(title: String): TextView {
        // An empty title hides the view but leaves its old text, so getTitle still returns that
        // text afterwards.
        if (title.isEmpty())
            titleTextView.visibility = View.GONE
        else {
            titleTextView.visibility = View.VISIBLE
            titleTextView.text = title
        }
        // The view is returned so callers can style it further.
        return titleTextView
    }

    /**
     * 设置右侧文字
     */
    fun setRightText(text: String?) {
        // Null is treated like an empty string and hides the view.
        if (text.isNullOrEmpty()) {
            rightTextView.visibility = View.GONE
        } else {
            rightTextView.visibility = View.VISIBLE
            rightTextView.text = text
        }
    }

    /** The property forms the screens use. */
    var title: String
        @JvmName("titleText") get() = getTitle()
        @JvmName("titleText") set(value) { setTitle(value) }

    val rightView: TextView
        /**
         * This is renamed for the same reason, to avoid clashing with getRightView.
         */
        @JvmName("rightTextView") get() = getRightView()

    /**
     * 获取标题
     */
    fun getTitle(): String {
        // The text is trimmed, so " Home " reads back as "Home".
        return titleTextView.text.toString().trim()
    }

    /**
     * 设置右侧图标点击事件
     */
    fun setRightImageClickListener(clickListener: OnClickListener?) {
        // A null listener still shows the image. Taps are then only reported to Tracker.
        this.rightImageListener = clickListener
        rightImage.visibility = View.VISIBLE
        rightImage.setOnClickListener {
            Tracker.onClick(it)
            rightImageListener?.onClick()
        }
    }

    fun setRightImageVisibility(b:Boolean) {
        if(b) {
            rightImage.visibility = View.VISIBLE
        } else {
            rightImage.visibility = View.GONE
        }
    }

    /**
     * 返回键点击事件
     */
    fun setBackClickListener(listener: OnClickListener) {
        this.mListener = listener
        btnBack.setOnClickListener {
            Tracker.onClick(it)
            mListener?.onClick()
        }
    }


    /**
     * 返回键点击事件
     */
    fun setBackClickListener(resId: Int, listener: OnClickListener) {
        // The back icon is swapped for the given drawable before the click is wired.
        btnBack.setImageResource(resId)
        this.mListener = listener
        btnBack.setOnClickListener {
            Tracker.onClick(it)
            mListener?.onClick()
        }
    }

    /**
     * 右侧文字点击事件（默认不显示右侧文字）
     */
    fun setRightTextViewListener(listener: OnClickListener) {
        // This shows the right text without setting it, so the view displays whatever text it
        // already holds.
        this.rightListener = listener
        rightTextView.visibility = View.VISIBLE
        rightTextView.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                rightListener?.onClick()
            }
        })
    }


    /**
     * 右侧文字点击事件
     */
    fun setRightTextViewListener(text: String, listener: OnClickListener) {
        this.rightListener = listener
        rightTextView.text = text
        rightTextView.visibility = View.VISIBLE
        rightTextView.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                rightListener?.onClick()
            }
        })
    }


    /**
     * 标题点击事件
     */
    fun setTitleListener(listener: OnClickListener) {
        this.titleListener = listener
        titleTextView.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                titleListener?.onClick()
            }
        })
    }

    /**
     * true hides the right text, and false shows it.
     */
    fun setRightViewGone(b: Boolean) {
        if (b) {
            rightTextView.visibility = View.GONE
        } else {
            rightTextView.visibility = View.VISIBLE
        }
    }

    fun getRightView(): TextView {
        return rightTextView
    }

    interface OnClickListener {
        fun onClick()
    }
}
