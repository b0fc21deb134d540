/*
 * Binds each LanguageData to a row: it sets the icon resource and the language text, checks the
 * text when the item is selected, and registers the row root for child clicks.
 */
package com.talvovan.ocr.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.ocr.R
import com.talvovan.ocr.entity.LanguageData

class LanguageAdapter :
    BaseQuickAdapter<LanguageData, BaseViewHolder>(R.layout.item_language_layout) {
    override fun convert(helper: BaseViewHolder?, item: LanguageData?) {
        helper?.addOnClickListener(R.id.rootView)
        // For a null item, only the click listener is registered; nothing else is set.
        item?.run {
            helper?.setImageResource(R.id.tv_icon, icon)?.setText(
                R.id.tv_language,
                language
            )?.setChecked(R.id.tv_language, isSelected)
        }
    }
}
