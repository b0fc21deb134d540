/*
 * Shows a small non-modal promotional dialog in the bottom-right corner. It displays an image and
 * opens a target when the image is tapped. Callers set the image URL, target URL, page position
 * and host activity or fragment through chained setters before showing it. onCreate reads the
 * image URL once, loads it with Glide and wires two click handlers. Each handler uses the position
 * (5, 6 or 7) to post an event-bus message or route, logs analytics through spmOnClick and
 * markPoint, and then dismisses.
 */
package com.talvovan.superocr.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_BOTTOM_DIALOG
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.superocr.R
import com.talvovan.superocr.tools.utils.AppRouter
import com.talvovan.superocr.utils.spmOnClick

/**
 * mContext is cast to Activity and handed to AppRouter when the image is tapped.
 */
class PosDialog(val mContext: Context) : Dialog(mContext, R.style.right_dialog) {
    /**
     * These views are resolved lazily, so they must not be read before onCreate has called
     * setContentView.
     */
    private val imageView: ImageView by lazy { findViewById<ImageView>(R.id.iv_ad_content) }
    private val ivClose: ImageView by lazy { findViewById<ImageView>(R.id.iv_ad_close) }
    private val view: LinearLayout by lazy { findViewById<LinearLayout>(R.id.view) }
    /**
     * An empty imageUrl skips the Glide load in onCreate.
     */
    private var imageUrl: String = ""
    private var webUrl: String = ""
    /**
     * Only 5, 6 and 7 are handled. Any other value skips the events and analytics, but both clicks
     * still dismiss.
     */
    private var position: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pos_layout)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Wrap-content sizing lets the dialog take the size of its ad image instead of filling the
        // screen.
        window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM or Gravity.RIGHT)  // 显示在屏幕的右下角
        window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) // 设置为非模态，所以用户点击对话框以外区域，Activity 可响应用户事件
        window?.let {
            val lps = it.attributes
            lps.verticalMargin = 0.1f // 距屏幕下端 10%  的距离
            it.attributes = lps
        }


        // Each known position posts its own close event for the host page and logs a float_click
        // with the close label. Dismissal happens for every position.
        ivClose.setOnClickListener {
            when (position) {
                5 -> {//首页
                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_HOME_BOTTON_DIALOG_CLOSE))
                    markPoint("float_click") {
                        it["current_view_name"] = "首页"
                        it["material_name"] = webUrl
                        it["button_click"] = "关闭"
                    }
                }
                6 -> {//文件
                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_FILE_BOTTON_DIALOG_CLOSE))
                    markPoint("float_click") {
                        it["current_view_name"] = "文件"
                        it["material_name"] = webUrl
                        it["button_click"] = "关闭"
                    }
                }
                7 -> {//应用
                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_APP_BOTTON_DIALOG_CLOSE))
                    markPoint("float_click") {
                        it["current_view_name"] = "应用"
                        it["material_name"] = webUrl
                        it["button_click"] = "关闭"
                    }
                }
            }
            dismiss()
        }
        // The image is loaded only here, so setUrl must run before the first show to take effect.
        if (imageUrl.isNotEmpty()) {
            // Corner radius of 8 pixels, applied to the loaded bitmap.
            val roundedCorners = RoundedCorners(8)
            val option = RequestOptions.bitmapTransform(roundedCorners)
            Glide.with(context).load(imageUrl).apply(option).into(imageView)
        }
        imageView.setOnClickListener {
            // fromType tells AppRouter the source page: position 5 gives 1, 6 gives 4, 7 gives 2,
            // anything else stays 0.
            var fromType = 0
            when (position) {
                5 -> {//首页
                    spmOnClick("shouye_page_click_xuanfuyunyingwei")
                    markPoint("float_click") {
                        it["current_view_name"] = "首页"
                        it["material_name"] = webUrl
                        it["button_click"] = "进入"
                    }
                    fromType = 1
                }
                6 -> {//文件
                    spmOnClick("wendang_page_click_xuanfuyunyingwei")
                    markPoint("float_click") {
                        it["current_view_name"] = "文件"
                        it["material_name"] = webUrl
                        it["button_click"] = "进入"
                    }
                    fromType = 4
                }
                7 -> {//应用
                    spmOnClick("yingyong_page_click_xuanfuyunyingwei")
                    markPoint("float_click") {
                        it["current_view_name"] = "应用"
                        it["material_name"] = webUrl
                        it["button_click"] = "进入"
                    }
                    fromType = 2
                }
            }
            // The literal "apppage" posts KEY_TO_APP instead of routing through AppRouter.
            if (webUrl == "apppage") {
                EventBusUtils.post(EventMessage<Int>(EventKey.KEY_TO_APP))
            } else {
                // Routing happens only if setFragment or setActivity was called. With neither set,
                // the tap just logs and dismisses.
                if (fragment != null) {
                    AppRouter.appStart(mContext as Activity, webUrl, fromType, VIP_VIEW_TYPE_BOTTOM_DIALOG)
                } else if (activity != null) {
                    AppRouter.appStart(mContext as Activity, webUrl, fromType, VIP_VIEW_TYPE_BOTTOM_DIALOG)
                }
            }
            dismiss()
        }
    }

    private var activity: Activity? = null
    private var fragment: Fragment? = null

    /**
     * Each setter stores one field and returns this, so the calls can be chained before show().
     */
    fun setUrl(url: String): PosDialog {
        this.imageUrl = url
        return this
    }

    fun setActivity(activity: Activity): PosDialog {
        this.activity = activity
        return this
    }

    fun setFragment(fragment: Fragment): PosDialog {
        this.fragment = fragment
        return this
    }

    fun setAdWebUrl(url: String): PosDialog {
        webUrl = url
        return this
    }

    /**
     * Position selects which page the close event, analytics labels and fromType belong to.
     */
    fun setPosition(position: Int): PosDialog {
        this.position = position
        return this
    }

    /**
     * Delegates to Dialog.cancel. The back key and outside touches never reach it because onCreate
     * turns both off.
     */
    override fun cancel() {
        super.cancel()
    }
}
