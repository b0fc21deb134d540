/*
 * Binds each FileEntity to one row of a linear file list, showing its thumbnail, selection flag,
 * image count, name, update time and cloud state. The owning screen switches between default and
 * edit mode with setActionType, which redraws every row. It marks trash browsing with setIsTrash,
 * which changes the click targets, how images are counted and whether the cloud icon shows.
 * Changing trash mode does not redraw rows on its own.
 */
package com.talvovan.superocr.file.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.utils.DateUtils
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.utils.SpHelper
import com.talvovan.ocr.db.FileEntity
import com.talvovan.superocr.R

/**
 * Describe:线性布局Adapter
 */
class LinearLayoutAdapter(actionType: Int) : BaseQuickAdapter<FileEntity, BaseViewHolder>(R.layout.item_linear_layout) {

    /**
     * These are the values for type. Any value other than DEFAULT counts as edit mode in convert
     * and shows the selection flag.
     */
    object ActionType {
        const val DEFAULT = 0//默认
        const val EDIT = 1//编辑
    }

    var type: Int = actionType//动作类型
    var isTrash = false//是否是回收站进入

    /**
     * notifyDataSetChanged rebinds the rows so the flag's visibility follows the new mode.
     */
    fun setActionType(actionType: Int) {
        this.type = actionType
        notifyDataSetChanged()
    }

    /**
     * No refresh happens here, so the new value only reaches rows bound after this call.
     */
    fun setIsTrash(isTrash: Boolean) {
        this.isTrash = isTrash
    }


    override fun convert(helper: BaseViewHolder?, item: FileEntity) {
        // In trash only the flag icon reports clicks, which is used for restoring. Otherwise the
        // whole row reports clicks.
        if (isTrash) {
            //回收站还原
            helper?.addOnClickListener(R.id.image_flage)
        } else {
            //点击文件夹条目
            helper?.addOnClickListener(R.id.rootLayout)
        }

        //显示1张图片
        helper?.getView<ImageView>(R.id.image_file)?.apply {
            // Falls back to httpImagePath when imageUrls is null or empty. Otherwise the first
            // entry of imageUrls becomes the thumbnail.
            item.imageUrls.let {
                if (it == null || it.isEmpty()) {
                    GlideWrapper.with(context)
                            .load(item.httpImagePath)
                            .centerCrop()
                            .into(this)
                } else {
                    GlideWrapper.with(context)
                            .load(item.imageUrls!![0])
                            .centerCrop()
                            .into(this)
                }
            }
        }

        //文件夹条目
        helper?.getView<ImageView>(R.id.image_flage)?.apply {
            if (type == ActionType.DEFAULT) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
            // The flag image follows isSelected even while it is hidden in default mode.
            if (item.isSelected)
                setImageResource(R.drawable.icon_selected)//选中图片
            else
                setImageResource(R.drawable.ic_state_unselected)//没选中
        }

        //图片数量
        helper?.getView<TextView>(R.id.tv_number)?.apply {
            item.httpImage.let {
                if (it != null) {
                    var size = 0
                    // Trash rows count every image, while normal rows skip images with isDelete
                    // set. For example, 3 images with one deleted shows "2图".
                    if (isTrash) {
                        size = it.size
                    } else {
                        it.forEach {
                            if (!it.isDelete)
                                size++
                        }
                    }
                    // The count is hidden for 0 or 1 image. From 100 up, the text is fixed at
                    // "99".
                    if (size > 1)
                        visibility = View.VISIBLE
                    else
                        visibility = View.GONE
                    text = (if (size < 100) {
                        "$size" + "图"
                    } else {
                        "99"
                    })
                } else {
                    visibility = View.GONE
                }
            }
        }

        //文件名称
        helper?.setText(R.id.tv_name, item.fileName)
                ?.setText(R.id.tv_date, DateUtils.longToString(item.updateDate / 1000, "yyyy/MM/dd HH:mm"))

        // The cloud icon shows only when the stored "isVip" flag is true and the list is not
        // trash. An isCloud of 0 hides it, 1 shows the in-progress icon and any other value shows
        // the finished icon.
        if (SpHelper.get("isVip", false) as Boolean && !isTrash) {
            //显示云标识图片
            if (item.isCloud == 0) {
                helper?.setVisible(R.id.iv_cloud_state, false)
            } else {
                helper?.getView<ImageView>(R.id.iv_cloud_state)?.apply {
                    if (item.isCloud == 1) setImageResource(R.drawable.ic_clouding) else setImageResource(R.drawable.ic_clouded)
                }
                helper?.setVisible(R.id.iv_cloud_state, true)
            }
        } else {
            helper?.setVisible(R.id.iv_cloud_state, false)
        }
    }
}
