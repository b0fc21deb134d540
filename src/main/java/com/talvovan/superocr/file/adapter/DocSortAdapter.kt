/*
 * Binds sort options into list rows. Each row shows the option's type text, and the selected
 * option gets blue text and a visible flag icon.
 */
package com.talvovan.superocr.file.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.superocr.R
import com.talvovan.superocr.file.entity.DocSortEntity

class DocSortAdapter :
    BaseQuickAdapter<DocSortEntity, BaseViewHolder>(R.layout.item_document_sort) {
    override fun convert(helper: BaseViewHolder?, item: DocSortEntity?) {
        // Registers ll_root as a child click target, so taps reach the adapter's item child click
        // listener.
        helper?.addOnClickListener(R.id.ll_root)
        val tvName = helper?.getView<TextView>(R.id.tv_name)
        val imageFlage = helper?.getView<ImageView>(R.id.image_flage)
        tvName?.text = item?.type
        // A null item falls through to the unselected style.
        if (item!=null&&item.isSelect) {
            tvName?.setTextColor(mContext.resources.getColor(R.color.color_006FFF))
            imageFlage?.visibility = View.VISIBLE
        } else {
            tvName?.setTextColor(mContext.resources.getColor(R.color.color_313233))
            imageFlage?.visibility = View.GONE
        }
    }
}
