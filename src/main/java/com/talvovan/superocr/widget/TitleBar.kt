/*
 * Provides a reusable top navigation bar: a RelativeLayout that inflates its own layout and wraps
 * a back image, left text, centre title, right text and right image. Each constructor stores the
 * context and calls init(), which fills the lateinit view fields, so every setter or getter
 * depends on that having run first. The click setters wrap the caller's listener in an
 * OnMultiClickListener and always pass this TitleBar, not the tapped child, to onClick. The text
 * setters hide their view for null or empty text, and the style setters ignore zero arguments.
 */
package com.talvovan.superocr.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener

/**
 * description : 通用的顶部导航条
 * 左侧：返回按钮+左侧文字按钮
 * 中间：标题
 * 右侧：右侧文字按钮+右侧图片按钮
 */
class TitleBar : RelativeLayout {
    /**
     * Kept so that the style setters can resolve color resource ids through ContextCompat.
     */
    private lateinit var mContext: Context
    /**
     * These lateinit fields are assigned only in init(), so reading them before a constructor
     * finishes throws UninitializedPropertyAccessException.
     */
    private lateinit var btnBack: ImageView
    private lateinit var rightImage: ImageView
    private lateinit var leftText: TextView
    private lateinit var titleText: TextView
    private lateinit var rightText: TextView

    constructor(context: Context) : super(context) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        mContext = context
        init()
    }

    private fun init() {
        // With attachToRoot set to true, inflate returns this TitleBar itself, so the findViewById
        // calls below search its newly added children.
        val v = LayoutInflater.from(mContext).inflate(R.layout.view_title_bar_layout, this as ViewGroup, true)

        btnBack = v.findViewById(R.id.iv_back)
        leftText = v.findViewById(R.id.tv_left)
        titleText = v.findViewById(R.id.tv_title)
        rightText = v.findViewById(R.id.tv_right)
        rightImage = v.findViewById(R.id.iv_right)
    }

    /**
     * This forces the back button visible even if the layout hides it. A null listener still shows
     * the button, but taps then do nothing.
     */
    fun setBtnBackClickListener(clickListener: OnClickListener?) {
        btnBack.visibility = View.VISIBLE
        btnBack.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                clickListener?.onClick(this@TitleBar)
            }
        })
    }

    /**
     * Same as the overload above, but it swaps the icon first, so the new image is set before the
     * button becomes visible.
     */
    fun setBtnBackClickListener(resId: Int, clickListener: OnClickListener?) {
        btnBack.setImageResource(resId)
        btnBack.visibility = View.VISIBLE
        btnBack.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                clickListener?.onClick(this@TitleBar)
            }
        })

    }

    fun setRightImageClickListener(clickListener: OnClickListener?) {
        rightImage.visibility = View.VISIBLE
        rightImage.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                clickListener?.onClick(this@TitleBar)
            }
        })
    }

    /**
     * False uses GONE rather than INVISIBLE, so the image gives up its space in the layout.
     */
    fun setRightImageVisibility(b: Boolean) {
        if (b) {
            rightImage.visibility = View.VISIBLE
        } else {
            rightImage.visibility = View.GONE
        }
    }

    fun setRightImageClickListener(resId: Int, clickListener: OnClickListener?) {
        rightImage.setImageResource(resId)
        rightImage.visibility = View.VISIBLE
        rightImage.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                clickListener?.onClick(this@TitleBar)
            }
        })
    }

    fun setRightTextVisibility(b: Boolean) {
        if (b) {
            rightText.visibility = View.VISIBLE
        } else {
            rightText.visibility = View.GONE
        }
    }

    /**
     * The view argument is always the TitleBar, so one listener cannot tell which child was
     * tapped.
     */
    interface OnClickListener {
        fun onClick(view: View)
    }

    /**
     * Unlike the image setters, this leaves visibility alone, so the text shows only once
     * setLeftText has given it non-empty text.
     */
    fun setLeftTextOnClickListener(clickListener: OnClickListener?) {
        leftText.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                clickListener?.onClick(this@TitleBar)
            }
        })
    }

    fun setRightTextOnClickListener(clickListener: OnClickListener?) {
        rightText.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                clickListener?.onClick(this@TitleBar)
            }
        })
    }

    fun getLeftTextView(): TextView {
        return leftText
    }

    fun getTitleTextView(): TextView {
        return titleText
    }

    fun getRightTextView(): TextView {
        return rightText
    }

    fun getBtnBack(): ImageView {
        return btnBack
    }

    fun getRightImageView(): ImageView {
        return rightImage
    }

    /**
     * Null or "" hides the view and keeps whatever text it had before.
     */
    fun setLeftText(text: String?) {
        if (text.isNullOrEmpty()) {
            leftText.visibility = View.GONE
        } else {
            leftText.text = text
            leftText.visibility = View.VISIBLE
        }
    }

    /**
     * Arguments of zero or below leave that property unchanged. The size goes through
     * TextView.setTextSize(float), which reads it as sp, so setLeftTextStyle(size = 16) gives 16sp
     * and keeps the color.
     */
    fun setLeftTextStyle(colorResId: Int = 0, size: Int = 0) {
        if (colorResId > 0) {
            leftText.setTextColor(ContextCompat.getColor(mContext, colorResId))
        }

        if (size > 0) {
            leftText.textSize = size.toFloat()
        }
    }

    /**
     * Both branches return titleText, so callers can keep styling it, even when it has just been
     * hidden.
     */
    fun setTitleText(text: String?): TextView {
        return if (text.isNullOrEmpty()) {
            titleText.visibility = GONE
            titleText
        } else {
            titleText.visibility = VISIBLE
            titleText.text = text
            titleText
        }
    }

    /**
     *标题文字大小和颜色
     */
    fun setTitleTextStyle(colorResId: Int = 0, size: Int = 0) {
        if (colorResId > 0) {
            titleText.setTextColor(ContextCompat.getColor(mContext, colorResId))
        }

        if (size > 0) {
            titleText.textSize = size.toFloat()
        }
    }

    fun setRightText(text: String?) {
        if (text.isNullOrEmpty()) {
            rightText.visibility = View.GONE
        } else {
            rightText.visibility = View.VISIBLE
            rightText.text = text
        }
    }

    fun setRightTextStyle(colorResId: Int = 0, size: Int = 0) {
        if (colorResId > 0) {
            rightText.setTextColor(ContextCompat.getColor(mContext, colorResId))
        }

        if (size > 0) {
            rightText.textSize = size.toFloat()
        }
    }

}
