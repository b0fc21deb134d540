/*
 * Base activity for MVP screens that binds ButterKnife views after the base onCreate and gives
 * every screen a white status bar with dark icons.
 */
package com.talvovan.superocr.base

import android.app.Activity
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import butterknife.ButterKnife
import com.talvovan.base.mvp.BaseMvpActivity
import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.mvp.BaseView
import com.talvovan.superocr.R

abstract class BaseAppActivity<V : BaseView,P : BasePresenter<V>> : BaseMvpActivity<V,P>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ButterKnife.bind(this)
        setStatusBarColor(this, R.color.color_FFFFFF)

    }

    /**
     * Gives a bold look through a 1.7px fill-and-stroke paint over the default typeface, and
     * returns the same view.
     */
    fun setCenterTitleBold(tvTitle: TextView): TextView? {
        tvTitle.typeface = Typeface.DEFAULT
        val paint = tvTitle.paint
        paint.style = Paint.Style.FILL_AND_STROKE //设置填充样式
        paint.strokeWidth = 1.7f
        return tvTitle
    }

    /**
     * Assigning systemUiVisibility replaces any other UI flags already set on the decor view.
     */
    fun setStatusBarColor(activity: Activity, colorId: Int) {

        val window = activity.window
        // The translucent flag must be cleared and bar backgrounds drawn by the window for
        // statusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // 设置状态栏颜色
        window.statusBarColor = ContextCompat.getColor(activity, colorId)

        // 设置状态栏字体为黑色
        val decorView = window.decorView
        // 设置状态栏字体颜色为黑色
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
