/*
 * Shows each SharpenEntity as a list row with a preview image and a name label, whose background
 * marks the selected entry. convert registers the row click, colours the label by isSelected and
 * passes the entity's type and bitmap to setImage. setImage turns the type into the filter name
 * strings it hands to getGPUImage, or shows the bitmap as is.
 */
package com.talvovan.ocr.adapter

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.ocr.R
import com.talvovan.ocr.entity.SharpenEntity
import com.talvovan.ocr.utils.getGPUImage

class SharpenAdapter : BaseQuickAdapter<SharpenEntity, BaseViewHolder>(R.layout.item_sharpen_layout) {

    override fun convert(helper: BaseViewHolder?, item: SharpenEntity?) {
        helper?.let {
            // Registers rootView as a child click target, so a tap anywhere on the row reaches the
            // adapter's child click listener rather than the item click listener.
            it.addOnClickListener(R.id.rootView)
            val ivItem = it.getView<ImageView>(R.id.iv_item)
            val nameView = it.getView<TextView>(R.id.tv_name)
            item?.let {
                if (it.isSelected)
                    nameView.setBackgroundResource(R.color.color_0099FF)
                else
                    nameView.setBackgroundResource(R.color.color_66000000)
                setImage(it.type, ivItem, it.bitmap)
                nameView.text = it.name
            }
        }
    }

    private fun setImage(type: Int, imageView: ImageView, bitmap: Bitmap?) {
        when (type) {
            // Type 0 shows the bitmap unfiltered, and type 4 passes two names, "enhance" then
            // "sharpen". A type outside 0 to 5 matches no branch, so a recycled row keeps whatever
            // image it showed before.
            0 -> imageView.setImageBitmap(bitmap)
            1 -> {
                imageView.setImageBitmap(getGPUImage(mContext, bitmap, "ai"))
            }
            2 -> imageView.setImageBitmap(getGPUImage(mContext, bitmap, "gray"))
            3 -> imageView.setImageBitmap(getGPUImage(mContext, bitmap, "enhance"))
            4 -> imageView.setImageBitmap(getGPUImage(mContext, bitmap, "enhance", "sharpen"))
            5 -> imageView.setImageBitmap(getGPUImage(mContext, bitmap, "ink"))
        }
    }
}
