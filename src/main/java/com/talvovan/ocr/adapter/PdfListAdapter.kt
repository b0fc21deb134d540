/*
 * Binds each PdfList to a row showing its name, its time formatted with DateUtils as "yyyy-MM-dd
 * HH:mm", and its size text as stored.
 */
package com.talvovan.ocr.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.utils.DateUtils
import com.talvovan.ocr.R
import com.talvovan.ocr.entity.PdfList

class PdfListAdapter : BaseQuickAdapter<PdfList, BaseViewHolder>(R.layout.item_pad_list) {

    override fun convert(helper: BaseViewHolder?, item: PdfList?) {
        // A null item leaves all three text views untouched.
        item?.run {
            helper?.setText(R.id.tv_file_name, this.name)
            helper?.setText(R.id.tv_file_time, DateUtils.longToString(this.time, "yyyy-MM-dd HH:mm"))
            helper?.setText(R.id.tv_file_size, this.size)
        }

    }
}
