/*
 * Binds each DocSortEntity to item_document_sort with its type as the label. The selected entry
 * gets color_006FFF text and a visible flag image, while the others get color_313233 and a hidden
 * flag. Taps on ll_root are reported through the base adapter's child-click mechanism.
 */
package com.talvovan.superocr.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.superocr.R
import com.talvovan.superocr.home.entity.DocSortEntity

class DocSortAdapter : BaseQuickAdapter<DocSortEntity, BaseViewHolder>(R.layout.item_document_sort) {


    override fun convert(helper: BaseViewHolder?, item: DocSortEntity?) {

        helper?.addOnClickListener(R.id.ll_root)
        val tvName: TextView? = helper?.getView(R.id.tv_name)
        val imageFlage: ImageView? = helper?.getView(R.id.image_flage)

        tvName?.text = item?.type
        // Both branches set the colour and the visibility because holders are recycled. A null
        // item falls to the unselected style.
        if (item != null && item.isSelect) {
            tvName?.setTextColor(mContext.resources.getColor(R.color.color_006FFF))
            imageFlage?.visibility = View.VISIBLE
        } else {
            tvName?.setTextColor(mContext.resources.getColor(R.color.color_313233))
            imageFlage?.visibility = View.GONE
        }

    }

}
