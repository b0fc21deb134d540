/*
 * Binds one entry of a category grid: an icon image loaded through GlideWrapper, and effectDesc as
 * the label.
 */
package com.talvovan.superocr.tools.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.superocr.R
import com.talvovan.superocr.entity.AppItemData

class AppItemAdapter : BaseQuickAdapter<AppItemData, BaseViewHolder>(R.layout.item_app_item_layout) {
    override fun convert(helper: BaseViewHolder?, item: AppItemData?) {
        helper?.getView<ImageView>(R.id.iv_icon)?.also {
            // When the remote icon is null or empty, the bundled localIcon is loaded instead, so
            // entries with no remote icon still get an image.
            if (EmptyUtil.isNotEmpty(item?.icon)) {
                GlideWrapper.with(mContext).load(item?.icon).into(it)
            } else {
                GlideWrapper.with(mContext).load(item?.localIcon).into(it)
            }
        }
        helper?.setText(R.id.tv_item, item?.effectDesc)
    }
}
