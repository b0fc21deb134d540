/*
 * Feeds banner pages built from AppItemData. Each holder inflates item_banner, and binding resizes
 * the image to the screen width minus the dp_32 dimension, derives the height from that width,
 * then loads the item's icon into it through GlideWrapper.
 */
package com.talvovan.superocr.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.superocr.R
import com.talvovan.superocr.entity.AppItemData
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class MyBannerAdapter(val context: Context,mDatas: MutableList<AppItemData>) : BannerAdapter<AppItemData, MyBannerAdapter.ImageHolder>(mDatas){

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        var view = BannerUtils.getView(parent, R.layout.item_banner)
        return ImageHolder(view)
    }

    override fun onBindView(holder: ImageHolder?, data: AppItemData?, position: Int, size: Int) {
        holder?.let {
            val wid = (context.resources.displayMetrics.widthPixels - context.resources.getDimension(R.dimen.dp_32)).toInt()
            //根据图片宽度计算出所占的高度
            val params = holder.imageView.layoutParams
            params.width = wid
            // Example: a 1080px-wide screen with dp_32 at 96px gives wid 984, and 984 / 3.43 ≈
            // 286.9, truncated to 286px.
            params.height = (wid / 3.43).toInt()
            // Reassigning the params makes the view request a new layout with the changed size.
            holder.imageView.layoutParams = params
            GlideWrapper.with(holder.imageView.context).load(data?.icon).into(holder.imageView)
        }
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.iv_banner)
    }
}
