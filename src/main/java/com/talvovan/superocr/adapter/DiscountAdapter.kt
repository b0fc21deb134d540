/*
 * Binds each DiscountEntity to an item_discount row, showing its prize title and a checkbox driven
 * only by isSelected, and registers rootLayout as a child-click target; a selection change
 * therefore shows only after the entity is updated and the row is rebound.
 */
package com.talvovan.superocr.adapter

import android.widget.CheckBox
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.superocr.R
import com.talvovan.superocr.entity.DiscountEntity

class DiscountAdapter :BaseQuickAdapter<DiscountEntity,BaseViewHolder>(R.layout.item_discount){
    override fun convert(helper: BaseViewHolder?, item: DiscountEntity) {
        helper?.addOnClickListener(R.id.rootLayout)
        helper?.getView<TextView>(R.id.name)?.text = item.prizeTitle
        helper?.getView<CheckBox>(R.id.checkbox)?.isChecked = item.isSelected
    }
}
