/*
 * Shows a fixed-width, non-cancelable dialog that promotes VIP renewal. Chainable setters store a
 * title, description, button text, banner image URL and app entries; onCreate then pushes them
 * into the layout's views. onCreate runs when the dialog is first shown and reads these fields
 * once, so the setters must be called before show(). Both the close icon and the renew button
 * dismiss the dialog, and the renew button first routes to the VIP page through the hosting
 * Activity.
 */
package com.talvovan.superocr.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bytedance.applog.tracker.Tracker
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_DIALOG
import com.talvovan.superocr.R
import com.talvovan.superocr.tools.utils.AppRouter
import com.talvovan.superocr.entity.VipAppData

class VipTimeDialog(context: Context) : Dialog(context, R.style.dialog) {
    private val tvLabel1: TextView by lazy { findViewById(R.id.tv_label1) }
    private val tvLabel2: TextView by lazy { findViewById(R.id.tv_label2) }
    private val tvLabel3: TextView by lazy { findViewById(R.id.tv_label3) }
    private val tvSub1: TextView by lazy { findViewById(R.id.tv_sub1) }
    private val tvSub2: TextView by lazy { findViewById(R.id.tv_sub2) }
    private val tvSub3: TextView by lazy { findViewById(R.id.tv_sub3) }
    private val tvTime: TextView by lazy { findViewById(R.id.tv_time) }
    private val tvDes: TextView by lazy { findViewById(R.id.tv_des) }
    private val tvToVip: Button by lazy { findViewById(R.id.tv_to_vip) }
    private val ivClose: ImageView by lazy { findViewById(R.id.iv_ad_close) }
    private val icon1: ImageView by lazy { findViewById(R.id.icon1) }
    private val icon2: ImageView by lazy { findViewById(R.id.icon2) }
    private val icon3: ImageView by lazy { findViewById(R.id.icon3) }
    private val imageView: ImageView by lazy { findViewById(R.id.imageview) }
    private var title: String = ""
    private var des: String = ""
    private var buttonText: String = ""
    private var imageUrl: String = ""
    private var iconList: ArrayList<VipAppData> = ArrayList()
    /**
     * This is null when the dialog was built from a non-Activity context; the renew button then
     * only dismisses.
     */
    private val activity = context as? Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_time_layout)
        // Back presses and outside touches are ignored, so the close icon and the renew button are
        // the only ways out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager //获取管理器
        val d: Display = manager.getDefaultDisplay() //获取屏幕宽、高度
        // Integer math truncates, so a 1080 px wide display gives 1080 * 4 / 5 = 864 px.
        val width = d.width * 4 / 5 //宽度设置为屏幕 4/5
        getWindow()?.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
        getWindow()?.setGravity(Gravity.CENTER)
        // An empty title keeps the layout's own text in tvTime. Description and button text are
        // assigned even when empty, so unset values blank those views.
        if (EmptyUtil.isNotEmpty(title)) {
            tvTime.text = title
        }
        tvDes.text = des

        tvToVip.text = buttonText

        // Up to three entries fill the slots in order; slots without an entry keep the layout's
        // defaults. Entries past the third are ignored.
        val labels = listOf(tvLabel1, tvLabel2, tvLabel3)
        val subs = listOf(tvSub1, tvSub2, tvSub3)
        val icons = listOf(icon1, icon2, icon3)
        for (i in 0 until minOf(iconList.size, 3)) {
            labels[i].text = iconList[i].effectDesc
            subs[i].text = iconList[i].app_subtitle
            // Icons load asynchronously, so they may appear after the dialog is already on screen.
            Glide.with(context).load(iconList[i].icon).into(icons[i])
        }
        ivClose.setOnClickListener() { view ->
            Tracker.onClick(view)
            dismiss()
        }
        // The renew button opens the VIP page as the popups' "zhifuye" does.
        tvToVip.setOnClickListener { view ->
            Tracker.onClick(view)
            activity?.let { AppRouter.appStart(it, "zhifuye", 1, VIP_VIEW_TYPE_DIALOG) }
            dismiss()
        }
        if (EmptyUtil.isNotEmpty(imageUrl)) {
            // Glide's RoundedCorners takes its radius in pixels, not dp.
            val roundedCorners = RoundedCorners(8)
            val option = RequestOptions.bitmapTransform(roundedCorners)
            Glide.with(context).load(imageUrl).apply(option).into(imageView)
        }

    }

    /**
     * Adds nothing beyond Dialog.cancel().
     */
    override fun cancel() {
        super.cancel()
    }

    /**
     * Overloads rather than overrides Dialog.setTitle(CharSequence): a String argument binds here,
     * so the value reaches only tvTime, never the window title.
     */
    fun setTitle(title: String): VipTimeDialog {
        this.title = title
        return this
    }

    fun setImageUrl(imageUrl: String): VipTimeDialog {
        this.imageUrl = imageUrl
        return this
    }

    fun setDes(des: String): VipTimeDialog {
        this.des = des
        return this
    }

    /**
     * A null or empty argument falls back to the fixed default label; otherwise the `!!` is safe
     * because the emptiness check has excluded null.
     */
    fun setButtonText(buttonText: String?): VipTimeDialog {
        if (EmptyUtil.isEmpty(buttonText)) {
            this.buttonText = "立即续费"
        } else {
            this.buttonText = buttonText!!
        }
        return this
    }

    /**
     * Stores the caller's list itself, so changes to it before show() alter which entries appear.
     */
    fun setIconList(iconList: ArrayList<VipAppData>): VipTimeDialog {
        this.iconList = iconList
        return this
    }

}
