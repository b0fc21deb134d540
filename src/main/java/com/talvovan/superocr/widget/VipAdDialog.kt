/*
 * Shows a full-width promotional image dialog pinned to the bottom of the screen, with a close
 * icon, that back presses and outside taps cannot dismiss. Callers configure it with the chained
 * setUrl and setPackItemId calls and then show it. The image is loaded in onCreate, which runs on
 * the first show, so the URL must be set before that. Tapping the image records analytics and,
 * only when a nonzero pack item id is set, posts VIP_BUY_EVENT with that id and dismisses. The
 * close icon records analytics and dismisses.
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
 * Bottom dialog showing a promotional image; tapping it posts the selected pack item id.
 */
class VipAdDialog(val activity: Activity) : Dialog(activity, R.style.dialog) {
    private val imageView: ImageView by lazy { findViewById(R.id.iv_ad_content) }
    private val ivClose: ImageView by lazy { findViewById(R.id.iv_ad_close) }
    /**
     * An empty value skips loading, so the layout's default image shows. It is read only in
     * onCreate, so a value set after the first show() has no effect.
     */
    private var imageUrl: String = ""
    /**
     * Zero means not set, and image taps then neither post nor dismiss. It is read at click time,
     * so it may be set after showing.
     */
    private var id = 0

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vipad_layout)
        // With both flags off, only the two click listeners below can close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        ivClose.setOnClickListener {
            spmOnClick("huiyuan_page_click_lanjietanchuang_guanbi")
            markPoint("vip_popup_click") {
                it.put("material_name", "支付挽留弹框")
                it.put("button_click", "关闭")
            }
            dismiss()
        }
        if (imageUrl.isNotEmpty()) {
            val roundedCorners = RoundedCorners(8)
            // RoundedCorners takes its radius in pixels, so the corners stay 8 px whatever the
            // screen density.
            val option = RequestOptions.bitmapTransform(roundedCorners)
            Glide.with(activity)
                .load(imageUrl).apply(option).into(imageView)
        }
        imageView.setOnClickListener {
            // This runs before the id check, so the tap is logged even when id is 0 and nothing
            // else happens.
            spmOnClick("huiyuan_page_click_lanjietanchuang_dianji")
            if (id != 0) {
                markPoint("vip_popup_click") {
                    it.put("material_name", "支付挽留弹框")
                    it.put("button_click", "留下")
                }
                EventBusUtils.post(EventMessage(EventKey.VIP_BUY_EVENT, id))
                dismiss()
            }
        }
    }

    /**
     * Returns this so calls chain, e.g. VipAdDialog(a).setUrl(u).setPackItemId(3).show().
     */
    fun setUrl(url: String): VipAdDialog {
        imageUrl = url
        return this
    }

    fun setPackItemId(id: Int): VipAdDialog {
        this.id = id
        return this
    }
}
