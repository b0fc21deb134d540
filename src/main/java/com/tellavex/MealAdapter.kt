/*
 * Binds Meal items into item_button rows. The selection state chooses the background and title
 * color, a non-empty tip reveals the discount label, and title, money and description fill the
 * text views.
 */
package com.tellavex

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.network.api.NetConfig
import com.talvovan.superocr.R
import com.talvovan.superocr.mine.entity.Meal

class MealAdapter : BaseQuickAdapter<Meal, BaseViewHolder>(R.layout.item_button) {


    override fun convert(helper: BaseViewHolder?, item: Meal?) {
        // Registers rl_root as a clickable child, so taps arrive through the adapter's child click
        // listener.
        helper?.addOnClickListener(R.id.rl_root)
        val rlRoot = helper?.getView<LinearLayout>(R.id.ll_container)
        val tvDate: TextView? = helper?.getView(R.id.tv_date)
        val tvPrice: TextView? = helper?.getView(R.id.tv_price)
        val tvDes: TextView? = helper?.getView(R.id.tv_des)
        val tvDisCount: TextView? = helper?.getView(R.id.tv_discount)
        // A null item or a false isSelect gets the unselected style; because rows are recycled,
        // both branches set the styles explicitly.
        if (item?.isSelect == true) {
            rlRoot?.setBackgroundResource(R.drawable.bg_button_selected)
            tvDate?.setTextColor(NetConfig.context.getColor(R.color.color_956835))
        } else {
            rlRoot?.setBackgroundResource(R.drawable.bg_button_unselected)
            tvDate?.setTextColor(NetConfig.context.getColor(com.talvovan.ocr.R.color.color_626466))
        }
        // Visibility is set in both branches, so a recycled row never keeps the previous item's
        // discount label.
        if (item != null && item.tip != null && item.tip!!.isNotEmpty()) {
            tvDisCount?.visibility = View.VISIBLE
        } else {
            tvDisCount?.visibility = View.GONE
        }
        tvDate?.text = item?.title
        tvPrice?.text = item?.money
        tvDes?.text = item?.description
    }
}
