/*
 * Binds FileEntity rows to item_file_layout for a file list. Each row shows a thumbnail from the
 * first local image or the remote path, a bold name, the update time, a page-count badge, a
 * cloud-state icon for VIP users and, in edit mode, a selection checkbox. The mode is fixed at
 * construction, so switching between default and edit needs a new adapter. Row taps go through the
 * base adapter's child-click on rootLayout, while the more button goes to the listener given to
 * setOnMoreClickListener.
 */
package com.talvovan.superocr.home.adapter

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.utils.DateUtils
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.utils.SpHelper
import com.talvovan.ocr.db.FileEntity
import com.talvovan.superocr.R

/**
 * 文件列表适配器
 */
class FileAdapter(actionType: Int) :
    BaseQuickAdapter<FileEntity, BaseViewHolder>(R.layout.item_file_layout) {

    /**
     * Stays null until setOnMoreClickListener is called, and until then taps on the more button do
     * nothing.
     */
    private var listener: OnMoreClickListener? = null

    object ActionType {
        // 默认状态
        const val DEFAULT = 0

        // 编辑状态
        const val EDIT = 1
    }

    interface OnMoreClickListener {
        fun onClick(position: Int, item: FileEntity)
    }

    /**
     * Compared against ActionType.DEFAULT, so any other value shows the checkbox.
     */
    private val type = actionType

    override fun convert(helper: BaseViewHolder?, item: FileEntity) {

        helper?.addOnClickListener(R.id.rootLayout)
        val options = RequestOptions()
        options.skipMemoryCache(true) //不允许内存缓存
        options.diskCacheStrategy(DiskCacheStrategy.NONE) //不允许磁盘缓存
        //第一个文件图片
        helper?.getView<ImageView>(R.id.iv_file)?.let { imageView ->
            if (item.imageUrls == null || item.imageUrls.isEmpty())
                // When there are no local imageUrls, the thumbnail falls back to httpImagePath.
                GlideWrapper.with(imageView.context).load(item.httpImagePath).centerCrop().into(imageView)
            else
                GlideWrapper.with(imageView.context).load(item.imageUrls[0]).centerCrop().into(imageView)
        }
        //设置文字显示为粗体
        helper?.getView<TextView>(R.id.tv_file_name)?.let { setTextBold(it) }

        helper?.getView<CheckBox>(R.id.checkbox)?.let { cb ->
            if(this.type == ActionType.DEFAULT){
                cb.visibility = View.GONE
            }else{
                cb.visibility = View.VISIBLE
            }
            // Set on every bind so that a recycled checkbox does not keep another row's checked
            // state.
            cb.isChecked = item.isSelected
        }

//        图片数量显示
        helper?.getView<TextView>(R.id.tv_count)?.let { cb ->
            if (EmptyUtil.isEmpty(item.imageUrls)) {
                // With no local imageUrls the count comes from httpImage. If httpImage is null
                // too, the badge is hidden on the recycled view.
                cb.visibility = View.GONE
                item.httpImage?.let {
                    if (it.size > 1) cb.visibility = View.VISIBLE else cb.visibility = View.GONE
                    // The badge text caps at 99: a count of 150 shows 99, while a single image
                    // hides the badge altogether.
                    cb.text = if (it.size < 100) "${it.size}" else "99"
                    return@let
                }
            } else {
                // Local imageUrls take precedence over httpImage; for example, three URLs give a
                // visible badge reading 3.
                if (item.imageUrls.size > 1) cb.visibility =
                    View.VISIBLE else cb.visibility = View.GONE
                cb.text = if (item.imageUrls.size < 100) "${item.imageUrls.size}" else "99"
            }
        }
//        文件名称
        helper?.setText(R.id.tv_file_name, item.fileName)
            ?.setText(
                R.id.tv_create_time,
                DateUtils.longToString(item.updateDate / 1000,"yyyy/MM/dd HH:mm")
            )

//        每个item单独的更多点击
        helper?.getView<ImageView>(R.id.iv_more)?.let {
            it?.setOnClickListener {
                // adapterPosition is read at click time, so it reflects any moves made since the
                // row was bound.
                listener?.onClick(helper.adapterPosition, item)
            }
        }
        //        是否为会员显示
        val isVip: Boolean = SpHelper.get("isVip", false) as Boolean
        // isCloud 0 hides the icon, 1 shows ic_clouding, and any other value shows ic_clouded.
        // Non-VIP users never see the icon.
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


    /**
     * Fakes bold by drawing the glyphs filled and stroked 1.7 px wide on the default typeface. It
     * changes the view's own paint and returns the same view.
     */
    fun setTextBold(tvTitle: TextView): TextView? {
        // 设置字体为普通字体
        tvTitle.typeface = Typeface.DEFAULT
        //获取TextView对应文本的画笔
        val tp: TextPaint = tvTitle.paint
        //设置画笔模式为填充并描边
        tp.style = Paint.Style.FILL_AND_STROKE
        //设置画笔宽度为1.7f
        tp.strokeWidth = 1.7f
        return tvTitle
    }

    fun setOnMoreClickListener(listener: OnMoreClickListener) {
        this.listener = listener
    }

}
