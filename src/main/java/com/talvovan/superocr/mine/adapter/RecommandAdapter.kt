/*
 * Binds each RecommandBean to a row with an avatar, user name, flag label and description.
 */
package com.talvovan.superocr.mine.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.weight.round.RoundedImageView
import com.talvovan.superocr.R
import com.talvovan.superocr.mine.entity.RecommandBean

class RecommandAdapter : BaseQuickAdapter<RecommandBean, BaseViewHolder>(R.layout.item_recommand) {

    override fun convert(helper: BaseViewHolder?, item: RecommandBean?) {


        // Views are looked up as nullable, so a missing view or a null holder is skipped without
        // error.
        val roundHead: RoundedImageView? = helper?.getView(R.id.round_head)
        val tvUserName:TextView? = helper?.getView(R.id.tv_userName)
        val tvFlag:TextView? = helper?.getView(R.id.tv_flag)
        val tvDes:TextView? = helper?.getView(R.id.tv_des)

        // The avatar is a drawable already held by the item, so it is set directly with no image
        // loading.
        roundHead?.setImageDrawable(item?.head)
        tvUserName?.text = item?.name
        tvFlag?.text = item?.flagName
        tvDes?.text = item?.des
    }
}
