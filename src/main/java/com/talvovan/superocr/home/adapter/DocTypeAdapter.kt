/*
 * Binds each DocEntity to item_document_type: tv_name shows the name and is checked when the
 * entity is selected, and bottom_view is shown only for the selected entry. Taps on ll_root are
 * reported as child clicks.
 */
package com.talvovan.superocr.home.adapter

import android.widget.CheckedTextView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.superocr.R
import com.talvovan.superocr.home.entity.DocEntity

class DocTypeAdapter : BaseQuickAdapter<DocEntity, BaseViewHolder>(R.layout.item_document_type) {


    override fun convert(helper: BaseViewHolder?, item: DocEntity?) {

        helper?.addOnClickListener(R.id.ll_root)
        var tvName: CheckedTextView? = helper?.getView(R.id.tv_name)

        helper?.getView<TextView>(R.id.tv_name)?.text = item?.name
        tvName?.isChecked = item?.isSelect!!

        helper?.setVisible(R.id.bottom_view, item?.isSelect!!)

    }

}
