package com.talvovan.superocr.mine

import com.talvovan.superocr.mine.entity.PackageItem
import java.util.HashMap
import kotlin.jvm.internal.Ref

/**
 * Reads the package through the ref when invoked, so later reassignments are seen. A null element
 * throws.
 */
class MealBuyClickPoint(private val meal: Ref.ObjectRef<PackageItem>): (HashMap<String, Any>) -> Unit {

    override fun invoke(it: HashMap<String, Any>) {
        it.put("button_click", "购买")
        it.put("goods_name", meal.element!!.title)
        it.put("is_continue", meal.element!!.packageType == 1)
        it.put("goods_term", meal.element!!.month)
        it.put("goods_price", meal.element!!.money)
    }

}
