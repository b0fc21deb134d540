/*
 * Reacts to a tap inside an item of the package list. It marks that item as the only selected one
 * and fills the buy button and hint from it. It stores the item as the activity's current package
 * and shows the agreement box only for packageType 1. Finally it logs the choice and asks the
 * activity to rebuild the coupon list.
 */
package com.talvovan.superocr.mine

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.superocr.R
import com.talvovan.superocr.mine.entity.PackageItem

internal class MealChildClickListener(private val activity: VipActivity): BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, unusedView: View, position: Int) {
        activity.rvSetMeal.smoothScrollToPosition(position)
        val data = adapter.data
        for (i in data.indices) {
            (data[i] as PackageItem).isSelected = i == position

            // These updates depend only on position, so each pass writes the same values; an empty
            // buttonText falls back to the default string resource.
            if (EmptyUtil.isEmpty((data[position] as PackageItem).buttonText)) {
                activity.btnOpenVipNow.text = activity.resources.getString(R.string.open_vip_member)
            } else {
                activity.btnOpenVipNow.text = (data[position] as PackageItem).buttonText
            }

            if (EmptyUtil.isNotEmpty((data[position] as PackageItem).intro)) {
                activity.tvMealHint.visibility = View.VISIBLE
                activity.tvMealHint.text = (data[position] as PackageItem).intro
            } else {
                activity.tvMealHint.visibility = View.GONE
                activity.tvMealHint.text = ""
            }

        }

        // Redraws every row so the previous selection is cleared.
        activity.mealAdapter!!.notifyDataSetChanged()
        activity.currentPackageItem = data[position] as PackageItem
        if (activity.currentPackageItem!!.packageType == 1) {
            activity.cbAgreement.visibility = View.VISIBLE
        } else {
            activity.cbAgreement.visibility = View.GONE
        }

        markPoint("vip_click") {
            it.put("button_click", "套餐")
            it.put("goods_name", activity.currentPackageItem!!.title)
            it.put("is_continue", activity.currentPackageItem!!.packageType == 1)
            it.put("goods_term", activity.currentPackageItem!!.month)
            it.put("goods_price", activity.currentPackageItem!!.money)
        }

        // Called last, after currentPackageItem has been updated.
        activity.setDiscountList()
    }

}
