/*
 * Binds FileEntity rows to item_linear_layout using the same thumbnail, count, date and
 * cloud-state rules as FileAdapter. It marks selection with a flag image instead of a checkbox and
 * appends 图 to the count. Unlike FileAdapter, its mode can change after creation: setActionType
 * stores the new mode and rebinds every row.
 */
package com.talvovan.superocr.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.utils.DateUtils
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.utils.SpHelper
import com.talvovan.ocr.db.FileEntity
import com.talvovan.superocr.R

/**
 * list 列表适配器
 */
class LinearLayoutAdapter(actionType: Int) : BaseQuickAdapter<FileEntity, BaseViewHolder>(R.layout.item_linear_layout) {

    object ActionType {
        // 默认状态
        const val DEFAULT = 0
        // 编辑状态
        const val EDIT = 1
    }

    var type = actionType

    fun setActionType(actionType: Int){
        this.type = actionType
        // Without a full rebind, rows already on screen would keep the old flag visibility.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder?, item: FileEntity) {

        helper?.addOnClickListener(R.id.rootLayout)

        //第一个文件图片
        helper?.getView<ImageView>(R.id.image_file)?.let { imageView ->
            if (item.imageUrls == null || item.imageUrls.isEmpty())
                // The remote httpImagePath is used only when there are no local imageUrls.
                GlideWrapper.with(imageView.context).load(item.httpImagePath)
                    .centerCrop().into(imageView)
            else
                GlideWrapper.with(imageView.context).load(item.imageUrls[0])
                    .centerCrop().into(imageView)
        }

        helper?.getView<ImageView>(R.id.image_flage)?.let { cb ->
            if(this.type == ActionType.DEFAULT){
                cb.visibility = View.GONE
            }else{
                cb.visibility = View.VISIBLE
            }
            // The icon follows isSelected in both modes; only its visibility depends on type.
            if(item.isSelected) cb.setImageResource(R.drawable.icon_selected) else cb.setImageResource(R.drawable.ic_state_unselected)
        }

//        图片数量显示
        helper?.getView<TextView>(R.id.tv_number)?.let { tv ->
            tv.visibility = View.GONE
            // The count view is hidden first, so a recycled view shows no count when both image
            // lists are empty.
            if (EmptyUtil.isEmpty(item.imageUrls)) {
                item?.httpImage?.let {
                    if (it.size > 1) tv.visibility = View.VISIBLE else tv.visibility = View.GONE
                    // Counts of 100 or more show a bare 99 with no 图 suffix; for example, 5 remote
                    // images show 5图.
                    tv.text = if (it.size < 100) "${it.size}图" else "99"
                    return@let
                }
            } else {
                if (item.imageUrls.size > 1) tv.visibility = View.VISIBLE else tv.visibility = View.GONE
                tv.text = if (item.imageUrls.size < 100) "${item.imageUrls.size}图" else "99"
            }
        }
//        文件名称
        helper?.setText(R.id.tv_name, item.fileName)
            ?.setText(
                R.id.tv_date,
                DateUtils.longToString(item.updateDate / 1000,"yyyy/MM/dd HH:mm")
            )

        //        是否为会员显示
        val isVip: Boolean = SpHelper.get("isVip", false) as Boolean
        // Same rule as the file list: only VIP users see the icon, with ic_clouding for isCloud 1
        // and ic_clouded for values other than 0 and 1.
        if (isVip) {
//            会员
            if (item.isCloud == 0) {
                helper?.setVisible(R.id.iv_cloud_state, false)
            } else {
                helper?.getView<ImageView>(R.id.iv_cloud_state)
                    ?.let { imageView ->
                        if (item.isCloud == 1) imageView.setImageResource(R.drawable.ic_clouding)
                        else imageView.setImageResource(R.drawable.ic_clouded)
                    }
                helper?.setVisible(R.id.iv_cloud_state, true)
            }
        } else {
            helper?.setVisible(R.id.iv_cloud_state, false)
        }


    }



}
