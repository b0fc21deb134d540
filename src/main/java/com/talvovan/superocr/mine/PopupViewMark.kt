/*
 * Copies a package item's title, term, price and a renewal flag into a map the caller supplies.
 */
package com.talvovan.superocr.mine

import com.talvovan.superocr.mine.entity.PackageItem

class PopupViewMark(private val meal: PackageItem) : (HashMap<String, Any>) -> Unit {
    override fun invoke(it: HashMap<String, Any>) {
        it["goods_name"] = meal.title
        // Set to true only when packageType is exactly 1.
        it["is_continue"] = meal.packageType == 1
        it["goods_term"] = meal.month
        it["goods_price"] = meal.money
    }
}
