/*
 * Binds payment methods as rows with an icon, a name and a check image. The check image reports
 * taps through the adapter's child click listener.
 */
package com.talvovan.superocr.mine.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.superocr.R
import com.talvovan.superocr.mine.entity.PayMethod

/**
 * 支付方式Adapter
 */
class PayMethodAdpter : BaseQuickAdapter<PayMethod, BaseViewHolder>(R.layout.item_pay_method) {
    override fun convert(helper: BaseViewHolder?, item: PayMethod?) {
        helper?.addOnClickListener(R.id.image_select)
        val payIcon = helper?.getView<ImageView>(R.id.image_pay_icon)
        val tvPayName = helper?.getView<TextView>(R.id.tv_pay_name)
        val paySelect = helper?.getView<ImageView>(R.id.image_select)
        // A null icon skips this call, so the row keeps whatever drawable the recycled view
        // already had.
        item?.payIcon?.let {
            payIcon?.setImageResource(it)
        }
        tvPayName?.text = item?.payName
        // The check image is set on both branches, so a null item shows as unselected.
        if (item?.iselect == true) {
            paySelect?.setImageResource(R.drawable.icon_selected)
        } else {
            paySelect?.setImageResource(R.drawable.icon_unselect)
        }
    }
}
