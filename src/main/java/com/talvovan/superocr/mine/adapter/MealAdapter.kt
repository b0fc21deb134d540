/*
 * Binds package items into button cells whose width follows the type mode, then styles each cell
 * by its selection state. The host sets type before items are bound. Mode 0 gives one wide cell,
 * mode 1 gives cells half the screen width, and mode 2 gives narrower cells at the screen width
 * divided by 2.5. Title, price, description and an optional discount tip are then filled in from
 * the item.
 */
package com.talvovan.superocr.mine.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.ocr.utils.dip2px
import com.talvovan.superocr.R
import com.talvovan.superocr.mine.entity.PackageItem

class MealAdapter(val context: Context) : BaseQuickAdapter<PackageItem, BaseViewHolder>(R.layout.item_button) {

    /**
     * Layout mode read on every bind; any value other than 0, 1 or 2 leaves the item view's
     * existing layout params unchanged.
     */
    var type = 0

    override fun convert(helper: BaseViewHolder?, item: PackageItem?) {
        if (helper == null) return

        helper.addOnClickListener(R.id.rl_root)
        if (type == 0) {
            // Screen width minus dip2px of 30. For example, if dip2px returns 90, a 1080 px screen
            // gives 990 px.
            val width = (context.resources.displayMetrics.widthPixels - dip2px(context, 30f)).toInt()
            val params = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            helper.itemView.layoutParams = params
        } else if (type == 1) {
            // With dip2px returning 45 for 15, a 1080 px screen gives (1080 - 45) / 2 = 517.5,
            // which is truncated to 517 px.
            val width = ((context.resources.displayMetrics.widthPixels - dip2px(context, 15f)) / 2).toInt()
            val params = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            helper.itemView.layoutParams = params
        } else if (type == 2) {
            // With the same numbers, (1080 - 45) / 2.5 = 414 px, so each cell is narrower than in
            // mode 1.
            val width = ((context.resources.displayMetrics.widthPixels - dip2px(context, 15f)) / 2.5).toInt()
            val params = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            helper.itemView.layoutParams = params
        }

        val llContainer = helper.getView<LinearLayout>(R.id.ll_container)
        val tvDate = helper.getView<TextView>(R.id.tv_date)
        val tvPrice = helper.getView<TextView>(R.id.tv_price)
        val tvDes = helper.getView<TextView>(R.id.tv_des)
        val tvDiscount = helper.getView<TextView>(R.id.tv_discount)


        // A null or unselected item gets the unselected style; only the background and the title
        // and description colors change, and the price keeps its layout color.
        if (item?.isSelected == true) {
            llContainer?.setBackgroundResource(R.drawable.bg_button_selected)
            tvDate?.setTextColor(ContextCompat.getColor(context, R.color.color_956835))
            tvDes?.setTextColor(ContextCompat.getColor(context, R.color.color_956835))
        } else {
            llContainer?.setBackgroundResource(R.drawable.bg_button_unselected)
            tvDate?.setTextColor(ContextCompat.getColor(context, R.color.color_626466))
            tvDes?.setTextColor(ContextCompat.getColor(context, R.color.color_626466))
        }

        tvDate.text = item?.title
        tvPrice.text = item?.moneyLabel
        tvDes.text = item?.showMoney
        // The discount badge is shown only when tip has text, and it is hidden otherwise so a
        // recycled view doesn't keep an earlier tip.
        if (item?.tip.isNullOrEmpty()) {
            tvDiscount.visibility = View.GONE
        } else {
            tvDiscount.visibility = View.VISIBLE
            tvDiscount.text = item?.tip
        }
    }
}
