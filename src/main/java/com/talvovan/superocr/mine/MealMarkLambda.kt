package com.talvovan.superocr.mine

import com.talvovan.superocr.mine.entity.PackageItem
import java.util.HashMap

/**
 * Fills the tracking parameters of a buy click with the chosen package.
 */
class MealMarkLambda(private val meal: PackageItem): (HashMap<String, Any>) -> Unit {

    override fun invoke(it: HashMap<String, Any>) {
        it.put("button_click", "购买")
        it.put("goods_name", meal.title)
        it.put("is_continue", meal.packageType == 1)
        it.put("goods_term", meal.month)
        it.put("goods_price", meal.money)
    }

}
