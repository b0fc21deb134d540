/*
 * Binds each BtnBean to one item_btn_layout row: the row root gets a click registration, the label
 * shows effectDesc, and the icon comes from the remote address through GlideWrapper or from a
 * bundled drawable.
 */
package com.talvovan.superocr.home.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.superocr.R
import com.talvovan.superocr.home.entity.BtnBean

class BtnAdapter(val context: Context) : BaseQuickAdapter<BtnBean, BaseViewHolder>(R.layout.item_btn_layout) {
    override fun convert(helper: BaseViewHolder?, item: BtnBean?) {
        // Row taps arrive through the adapter's child-click listener, keyed by rootView.
        helper?.addOnClickListener(R.id.rootView)
        helper?.setText(R.id.tv_name, item?.effectDesc)

        // Remote icon when one is given, otherwise the bundled local drawable
        helper?.getView<ImageView>(R.id.iv_icon)?.let {
            if (!TextUtils.isEmpty(item?.icon)) {
                GlideWrapper.with(context)
                        .load(item?.icon)
                        .error(R.drawable.ic_app_unselected)
                        .placeholder(R.drawable.ic_app_unselected)
                        .into(it)
            } else {
                // The fallback drawable is used only when item itself is null, since localIcon is
                // a non-null Int.
                it.setImageDrawable(ContextCompat.getDrawable(context, item?.localIcon ?: R.drawable.ic_app_unselected))
            }
        }
    }
}
