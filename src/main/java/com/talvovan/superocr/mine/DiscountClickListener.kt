/*
 * Handles taps on the coupon row of VipActivity. For a logged-in user it marks the current coupon
 * in the activity's list and opens a selector dialog. A pick writes the coupon back to the
 * activity and refreshes the coupon title, savings hint and price text.
 */
package com.talvovan.superocr.mine

import android.view.View
import com.bytedance.applog.tracker.Tracker
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.SpHelper
import com.talvovan.ocr.utils.noZero
import com.talvovan.superocr.entity.DiscountEntity
import com.talvovan.superocr.utils.DialogHelper

internal class DiscountClickListener(private val activity: VipActivity): View.OnClickListener {

    override fun onClick(view: View?) {
        Tracker.onClick(view)

        // The stored login flag defaults to false; when not logged in, the tap does nothing beyond
        // the tracker call.
        val isLogin = SpHelper.get("login_state", false) as Boolean
        if (!isLogin) return

        if (EmptyUtil.isNotEmpty(activity.currentDiscountList)) {
            // Resets the flags so only entries whose prizeId matches currentDiscount are selected,
            // or none when currentDiscount is null.
            for (i in activity.currentDiscountList.indices) {
                activity.currentDiscountList[i].isSelected = false
                if (activity.currentDiscount != null && activity.currentDiscountList[i].prizeId == activity.currentDiscount!!.prizeId) {
                    activity.currentDiscountList[i].isSelected = true
                }
            }

            DialogHelper.create(activity).setSelectorData(activity.currentDiscountList)
                    .setSelectorListener(object : DialogHelper.OnHelperSelectorListener {
                        override fun getSelectorPosition(trees: DiscountEntity?) {
                            if (EmptyUtil.isNotEmpty(trees)) {
                                trees?.let {
                                    activity.currentDiscount = it
                                    activity.tvDiscount.text = it.prizeTitle
                                    // Hint text with the amount saved by the chosen coupon, and
                                    // the price that will be ordered with it
                                    val discountPrice = when(it.prizeTab) {
                                        "prize_price_1" -> {
                                            // This coupon type takes all but one unit off: with
                                            // money 30 the discount is 29, so the price becomes
                                            // 1.0.
                                            val discounMoney = activity.currentPackageItem!!.money.toInt() - 1
                                            activity.tvDiscounHint.text = "共减${discounMoney}元"
                                            discounMoney.toFloat()
                                        }
                                        "prize_give_1" -> { activity.tvDiscounHint.text = "共减0元"; 0f }
                                        else -> { activity.tvDiscounHint.text = "共减${noZero(it.prizeMoney)}元"; it.prizeMoney.toFloat() }
                                    }
                                    // The price text is the package money minus the discount
                                    // chosen above, as a float, e.g. 30 - 5 = 25.0.
                                    activity.tvPrice.text = "${activity.currentPackageItem.money.toFloat() - discountPrice}"
                                }
                            } else {
                                // An empty selection only resets the title; currentDiscount, the
                                // hint and the price keep their previous values.
                                activity.tvDiscount.text = "未选择任何优惠券"
                            }
                        }
                    }).showSelectorDialog()

        }

    }

}
