/*
 * Shows a full-width promotional image dialog centered on the screen, with a close icon, that back
 * presses and outside taps cannot dismiss. It is configured and shown the same way as a chained
 * builder: set the URL and pack item id, then call show. The URL must be set before the first show
 * because onCreate loads it once. A tap on the image with a nonzero id records analytics, posts
 * VIP_FINISH_BUY_EVENT carrying that id, and dismisses. The close icon records analytics and
 * dismisses.
 */
package com.talvovan.superocr.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.superocr.R
import com.talvovan.superocr.utils.spmOnClick

/**
 * Centered dialog showing a promotional image; tapping it posts the selected pack item id.
 */
class VipFinishDialog(val activity: Activity) : Dialog(activity, R.style.dialog) {
    private val imageView: ImageView by lazy { findViewById(R.id.iv_ad_content) }
    private val ivClose: ImageView by lazy { findViewById(R.id.iv_ad_close) }
    /**
     * An empty value skips the Glide load. It is consulted only in onCreate, so changes after the
     * first show() are ignored.
     */
    private var imageUrl: String = ""
    /**
     * Zero disables the image tap entirely. It is read when the tap happens, so it can be set even
     * after the dialog is visible.
     */
    private var id = 0

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_finish_layout)
        // Together with the next line, this leaves the close icon and a valid image tap as the
        // only ways out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        ivClose.setOnClickListener {
            spmOnClick("huiyuan_page_click_lanjietanchuang2_guanbi")
            markPoint("vip_popup_click") {
                it.put("material_name", "会员页返回弹框")
                it.put("button_click", "关闭")
            }
            dismiss()
        }
        if (imageUrl.isNotEmpty()) {
            val roundedCorners = RoundedCorners(8)
            val option = RequestOptions.bitmapTransform(roundedCorners)
            // Glide.with(activity) ties the request to the activity's lifecycle, so the load stops
            // if the activity is destroyed first.
            Glide.with(activity)
                .load(imageUrl).apply(option).into(imageView)
        }
        imageView.setOnClickListener {
            // Both analytics calls sit inside this check, so a tap with id 0 records nothing and
            // leaves the dialog open.
            if (id != 0) {
                markPoint("vip_popup_click") {
                    it.put("material_name", "会员页返回弹框")
                    it.put("button_click", "留下")
                }
                spmOnClick("huiyuan_page_click_lanjietanchuang2_dianji")
                // Uses a key distinct from the VIP_BUY_EVENT that VipAdDialog posts, and the pack
                // item id travels as the event's payload.
                EventBusUtils.post(EventMessage(EventKey.VIP_FINISH_BUY_EVENT, id))
                dismiss()
            }
        }
    }

    /**
     * Returns this for chaining, e.g. VipFinishDialog(a).setUrl(u).setPackItemId(5).show().
     */
    fun setUrl(url: String): VipFinishDialog {
        imageUrl = url
        return this
    }

    fun setPackItemId(id: Int): VipFinishDialog {
        this.id = id
        return this
    }
}
