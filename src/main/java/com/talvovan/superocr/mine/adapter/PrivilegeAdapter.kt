/*
 * Binds privilege entries into cells that show an icon, loaded through GlideWrapper from the
 * item's icon field, and the item's content text.
 */
package com.talvovan.superocr.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.superocr.R
import com.talvovan.superocr.mine.entity.Privilege

class PrivilegeAdapter : BaseQuickAdapter<Privilege, BaseViewHolder>(R.layout.item_privilege) {
    override fun convert(helper: BaseViewHolder?, item: Privilege?) {
        helper?.let {
            val imagePrivilege = it.getView<ImageView>(R.id.image_privilege)
            // The image request uses the item view's context, and a null item passes null to both
            // load and setText.
            GlideWrapper.with(it.itemView.context).load(item?.icon).into(imagePrivilege)
            it.setText(R.id.tv_privilege, item?.content)
        }
    }
}
