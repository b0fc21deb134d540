/*
 * Full-screen, non-cancelable dialog that shows an advertising image and reacts to taps on the
 * image or the close button according to position. The setters store the image URL, target link,
 * position and an optional activity or fragment. onCreate then loads the image with Glide and
 * wires both click handlers, which read position and webUrl when tapped. Each handler reports an
 * analytics click through spmOnClick, posts a page-specific close event on EventBus and dismisses
 * the dialog. An image tap may also route onward through AppRouter.
 */
package com.talvovan.superocr.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bytedance.applog.tracker.Tracker
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_DIALOG
import com.talvovan.superocr.R
import com.talvovan.superocr.tools.utils.AppRouter
import com.talvovan.superocr.utils.spmOnClick

class AdDialog(val mContext: Context) : Dialog(mContext, R.style.dialog) {
    /**
     * Lazy so the lookup runs on first use, after setContentView in onCreate has inflated the
     * layout.
     */
    private val imageView by lazy { findViewById<ImageView>(R.id.iv_ad_content) }
    private val ivClose by lazy { findViewById<ImageView>(R.id.iv_ad_close) }
    private var imageUrl: String = ""
    private var webUrl: String = ""
    /**
     * Stays -1 until setAdPosition is called; the click handlers act only on 0, 2, 3 and 4.
     */
    private var position: Int = -1
    private var activity: Activity? = null
    private var fragment: Fragment? = null

    /**
     * Root container that is animated out when the close button is tapped at positions 0 and 2.
     */
    private val view by lazy { findViewById<LinearLayout>(R.id.view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the first access to the lazy views below.
        setContentView(R.layout.dialog_ad_layout)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.CENTER)
        ivClose.setOnClickListener {
            Tracker.onClick(it)
            // Any position other than 0, 2, 3 or 4 matches no branch, so a tap does nothing and
            // the dialog stays open.
            when (position) {
                0 -> {
                    spmOnClick("shouye_page_click_yunyintanchuangguanbi")

                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_HOME_CENTER_DIALOG_CLOSE))

                    val animation = AnimationUtils.loadAnimation(context, R.anim.translate_scale_dialog_out)
                    animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                        }

                        override fun onAnimationRepeat(animation: Animation) {
                        }

                        // Dismissing in onAnimationEnd lets the exit animation finish before the
                        // window goes away.
                        override fun onAnimationEnd(animation: Animation) {
                            dismiss()
                        }
                    })
                    view.startAnimation(animation)
                }
                2 -> {
                    spmOnClick("wendang_page_click_yunyintanchuangguanbi")
                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_FILE_CENTER_DIALOG_CLOSE))

                    val animation = AnimationUtils.loadAnimation(context, R.anim.translate_scale_dialog_out)
                    animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                        }

                        override fun onAnimationRepeat(animation: Animation) {
                        }

                        override fun onAnimationEnd(animation: Animation) {
                            dismiss()
                        }
                    })
                    view.startAnimation(animation)
                }
                3 -> {
                    spmOnClick("yingyong_page_click_yunyintanchuangguanbi")
                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_APP_CENTER_DIALOG_CLOSE))
                    dismiss()
                }
                4 -> {
                    spmOnClick("wode_page_click_yunyintanchuangguanbi")
                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_MY_CENTER_DIALOG_CLOSE))
                    dismiss()
                }
            }
        }

        // The setters must run before the dialog is first shown, because the URL is read only here
        // in onCreate; with an empty URL the image view keeps whatever the layout gives it.
        if (imageUrl.isNotEmpty()) {
            // Rounds the loaded bitmap's corners with a radius of 8 pixels.
            val options = RequestOptions.bitmapTransform(RoundedCorners(8))
            Glide.with(context)
                    .load(imageUrl)
                    .apply(options)
                    .into(imageView)
        }

        imageView.setOnClickListener {
            Tracker.onClick(it)
            // Passed to AppRouter as the source; position 0 maps to 1, 2 to 4, 3 to 2 and 4 to 5,
            // and any other position leaves 0.
            var fromType = 0
            when (position) {
                0 -> {
                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_HOME_CENTER_DIALOG_CLOSE))
                    spmOnClick("shouye_page_click_yunyintanchuang")
                    fromType = 1
                }
                2 -> {
                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_FILE_CENTER_DIALOG_CLOSE))
                    spmOnClick("wendang_page_click_yunyintanchuang")
                    fromType = 4
                }
                3 -> {
                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_APP_CENTER_DIALOG_CLOSE))
                    spmOnClick("yingyong_page_click_yunyintanchuang")
                    fromType = 2
                }
                4 -> {
                    EventBusUtils.post(EventMessage<Int>(EventKey.KEY_MY_CENTER_DIALOG_CLOSE))
                    spmOnClick("wode_page_click_yunyintanchuang")
                    fromType = 5
                }
            }

            // "apppage" switches to the app tab instead of opening a link
            if (webUrl == "apppage") {
                EventBusUtils.post(EventMessage<Int>(EventKey.KEY_TO_APP))
            } else if (fragment != null) {
                AppRouter.appStart(mContext as Activity, webUrl, fromType, VIP_VIEW_TYPE_DIALOG)
            } else if (activity != null) {
                AppRouter.appStart(mContext as Activity, webUrl, fromType, VIP_VIEW_TYPE_DIALOG)
            }
            // Runs for every image tap, whichever branch above was taken.
            dismiss()
        }
    }

    override fun cancel() {
        super.cancel()
    }

    /**
     * Each setter returns this for chaining, e.g.
     * AdDialog(ctx).setUrl(img).setAdPosition(0).show().
     */
    fun setUrl(url: String): AdDialog {
        imageUrl = url
        return this
    }

    fun setAdWebUrl(url: String): AdDialog {
        webUrl = url
        return this
    }

    fun setAdPosition(position: Int): AdDialog {
        this.position = position
        return this
    }

    fun setActivity(activity: Activity): AdDialog {
        this.activity = activity
        return this
    }

    fun setFragment(fragment: Fragment): AdDialog {
        this.fragment = fragment
        return this
    }
}
