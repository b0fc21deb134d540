/*
 * Binds each BtnEntity to one checkable text view. It sets the view's text and checked state from
 * the entity, registers the view for child clicks, and hides the view when the entity's id is -1.
 */
package com.talvovan.ocr.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.ocr.R
import com.talvovan.ocr.entity.BtnEntity

class ButtonAdapter :
    BaseQuickAdapter<BtnEntity, BaseViewHolder>(R.layout.item_check_text_view) {

    /**
     * A null item shows as unchecked. Its id is null rather than -1, so the view stays visible.
     */
    override fun convert(helper: BaseViewHolder?, item: BtnEntity?) {
        helper?.addOnClickListener(R.id.item_checkTextView)?.setText(
            R.id.item_checkTextView,
            item?.btnText
        )?.setChecked(
            R.id.item_checkTextView,
            item?.isSelected ?: false
        )?.setVisible(
            R.id.item_checkTextView, item?.id != -1
        )
    }
}
