/*
 * Binds document type entries as checkable tabs. The name text, checked state and bottom indicator
 * all follow the entry's isSelect flag.
 */
package com.talvovan.superocr.file.adapter

import android.widget.CheckedTextView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.superocr.R
import com.talvovan.superocr.file.entity.DocEntity

class DocTypeAdapter : BaseQuickAdapter<DocEntity, BaseViewHolder>(R.layout.item_document_type) {
    override fun convert(helper: BaseViewHolder?, item: DocEntity?) {
        // Taps on ll_root are delivered through the adapter's child click callback.
        helper?.addOnClickListener(R.id.ll_root)
        val checkText = helper?.getView<CheckedTextView>(R.id.tv_name)
        helper?.getView<TextView>(R.id.tv_name)?.text = item?.name
        // A null item throws here because of the !! operator.
        checkText?.isChecked = item?.isSelect!!
        helper?.setVisible(R.id.bottom_view, item!!.isSelect)
    }


}
