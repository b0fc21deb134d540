/*
 * Binds recommendation entries into cells with a rounded avatar, a user name, a label image and
 * the recommendation text. Both images are loaded through GlideWrapper with the item view's
 * context.
 */
package com.talvovan.superocr.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.weight.round.RoundedImageView
import com.talvovan.superocr.R
import com.talvovan.superocr.mine.entity.Recommend

class RecommendAdapter : BaseQuickAdapter<Recommend, BaseViewHolder>(R.layout.item_recommand) {
    override fun convert(helper: BaseViewHolder?, item: Recommend?) {
        helper?.let {
            val headImage = it.getView<RoundedImageView>(R.id.round_head)
            val logoImage = it.getView<ImageView>(R.id.iv_flag)
            GlideWrapper.with(it.itemView.context).load(item?.avatar).into(headImage)
            it.setText(R.id.tv_userName, item?.name)

            // The label field is loaded as an image source into the flag view, not shown as text.
            GlideWrapper.with(it.itemView.context).load(item?.label).into(logoImage)

            it.setText(R.id.tv_des, item?.recommend)
        }

    }
}
