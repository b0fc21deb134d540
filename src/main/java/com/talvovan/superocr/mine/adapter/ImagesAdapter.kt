/*
 * Binds image entries into upload grid cells: an entry whose id is -1 becomes an add button with
 * no delete icon, and any other loads its url through Glide and shows the delete icon.
 */
package com.talvovan.superocr.mine.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.superocr.R
import com.talvovan.superocr.mine.entity.ImageEntity

/**
 * 展示图片的Adapter
 */
class ImagesAdapter : BaseQuickAdapter<ImageEntity, BaseViewHolder>(R.layout.item_upload_image) {

    override fun convert(helper: BaseViewHolder?, item: ImageEntity?) {
        // Both views report taps through the adapter's child click listener, so the host tells
        // them apart by view id.
        helper?.addOnClickListener(R.id.image_item)
        helper?.addOnClickListener(R.id.image_del)

        helper?.getView<ImageView>(R.id.image_item)?.let {
            // A null item falls to the else branch, so it loads a null url with the delete icon
            // visible.
            if (item?.id == -1) {
                helper.setVisible(R.id.image_del, false)
                it.setImageResource(R.drawable.icon_add)
            } else {
                helper.setVisible(R.id.image_del, true)
                Glide.with(mContext).load(item?.url).into(it)
            }
        }


    }
}
