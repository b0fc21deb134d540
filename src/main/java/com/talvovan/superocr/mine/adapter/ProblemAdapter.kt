/*
 * Binds question items as expandable rows that show the title. The description is visible and the
 * close icon is used only when isSelect is true; otherwise the description is gone and the arrow
 * icon shows. Taps on the row root go to the child click listener.
 */
package com.talvovan.superocr.mine.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.superocr.R
import com.talvovan.superocr.mine.entity.ProblemBean

class ProblemAdapter : BaseQuickAdapter<ProblemBean, BaseViewHolder>(R.layout.item_problem_layout) {
    /**
     * item is declared non-null, so Kotlin's parameter check rejects a null item before any
     * binding happens.
     */
    override fun convert(helper: BaseViewHolder?, item: ProblemBean) {
        helper?.addOnClickListener(R.id.ll_root)
        val tvTtile = helper?.getView<TextView>(R.id.tv_title)
        val tvDes = helper?.getView<TextView>(R.id.tv_des)
        val imageIcon = helper?.getView<ImageView>(R.id.image_switch)
        tvTtile?.text = item.title
        tvDes?.text = item.content

        // Both branches set the description's visibility and the icon, so a recycled row never
        // keeps another item's expanded state.
        if (item.isSelect) {
            tvDes?.visibility = View.VISIBLE
            imageIcon?.background = mContext.getDrawable(R.drawable.icon_close)
        } else {
            imageIcon?.background = mContext.getDrawable(R.drawable.ic_icon_jiantou)
            tvDes?.visibility = View.GONE
        }


    }
}
