/*
 * Binds FileEntity rows for the file list: thumbnail, bold name, update time, page-count badge,
 * optional selection checkbox and cloud icon. The constructor's actionType decides whether
 * checkboxes show. Row taps arrive through the child click on rootLayout, while the more button
 * calls the listener given to setOnMoreClickListener with the position and entity. The cloud icon
 * depends on an isVip flag that is read on every bind.
 */
package com.talvovan.superocr.file.adapter

import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.utils.DateUtils
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.utils.SpHelper
import com.talvovan.ocr.db.FileEntity
import com.talvovan.superocr.R

class FileAdapter(actionType: Int) :
    BaseQuickAdapter<FileEntity, BaseViewHolder>(R.layout.item_file_layout) {
    /**
     * Stays null until setOnMoreClickListener is called, and more-button taps do nothing until
     * then.
     */
    private var listener: OnMoreClickListener? = null
    /**
     * Fixed at construction: ActionType.DEFAULT hides checkboxes and any other value shows them.
     */
    private val type: Int

    interface OnMoreClickListener {
        fun onClick(position: Int, item: FileEntity)
    }

    object ActionType {
        const val DEFAULT = 0
        const val EDIT = 1
    }

    init {
        this.type = actionType
    }

    override fun convert(helper: BaseViewHolder?, item: FileEntity) {
        helper?.addOnClickListener(R.id.rootLayout)
        val mImage = helper?.getView<ImageView>(R.id.iv_file)
        if (mImage != null) {
            // With no imageUrls the thumbnail comes from httpImagePath; otherwise the first url is
            // used.
            if (item.imageUrls.isNullOrEmpty()) {
                GlideWrapper.with(mImage.context)
                    .load(item.httpImagePath).centerCrop()

                    .into(mImage)
            } else {
                GlideWrapper.with(mImage.context)
                    .load(item.imageUrls[0]).centerCrop()

                    .into(mImage)
            }
        }
      val textView =   helper?.getView<TextView>(R.id.tv_file_name)
        if (textView != null) {
            setTextBold(textView)
        }
        val checkBox = helper?.getView<CheckBox>(R.id.checkbox)
        if (checkBox != null) {
            if (type == ActionType.DEFAULT) {
                checkBox.visibility = View.GONE
            } else {
                checkBox.visibility = View.VISIBLE
            }
            // Checked state is set in both modes, so a recycled row never keeps the previous
            // item's check.
            checkBox.isChecked = item.isSelected
        }
        val tvCount = helper?.getView<TextView>(R.id.tv_count)
        if (tvCount != null) {
            // When httpImage is null the count badge is hidden.
            val httpImage = item.httpImage
            if (httpImage != null) {
                // Only entries not marked deleted are counted; for example, three pages with one
                // deleted give 2, which shows the badge.
                var size = 0
                for (bean in httpImage){
                    if(!bean.isDelete){
                        size++
                    }
                }
                if (size > 1) {
                    tvCount.visibility = View.VISIBLE}
                 else {
                     tvCount.visibility = View.GONE
                }
                // Counts of 100 or more display as 99, so 150 shows 99.
                tvCount.text =  if (size<100) size.toString()
                else "99"
            } else {
                tvCount.visibility = View.GONE
            }
        }
        helper?.setText(R.id.tv_file_name, item.fileName)
            ?.setText(R.id.tv_create_time, DateUtils.longToString(item.updateDate / 1000, "yyyy/MM/dd HH:mm"))
        val mView = helper?.getView<ImageView>(R.id.iv_more)
        if (mView != null) {
            mView.setOnClickListener {
                // adapterPosition is read at tap time rather than bind time, so it follows later
                // moves of the row.
                listener?.onClick(helper.adapterPosition, item)
            }
        }
           // Because this is read from SpHelper on each bind, a change only shows after the rows
           // rebind.
           val isVip = SpHelper.get("isVip", false) as Boolean
        if (isVip) {
            if (helper != null) {
                // isCloud 0 hides the icon, 1 shows ic_clouding, and any other value shows
                // ic_clouded.
                if (item.isCloud == 0) helper.setVisible(R.id.iv_cloud_state, false)
               else {
                    val mView1 = helper.getView<ImageView>(R.id.iv_cloud_state)
                    if (mView1 != null) {
                        if (item.isCloud == 1) {
                            mView1.setImageResource(R.drawable.ic_clouding)
                        } else {
                            mView1.setImageResource(R.drawable.ic_clouded) }
                        }
                    helper.setVisible(R.id.iv_cloud_state, true)

                }
            }
        } else {
            if (helper != null) helper.setVisible(R.id.iv_cloud_state, false)
        }
    }

    /**
     * Fakes bold on the default typeface by stroking the glyph outlines 1.7 px over the fill, and
     * returns the same view.
     */
    fun setTextBold(tvTitle: TextView): TextView {
        tvTitle.typeface = Typeface.DEFAULT
        val tp = tvTitle.paint
        tp.style = Paint.Style.FILL_AND_STROKE
        tp.strokeWidth = 1.7f
        return tvTitle
    }

    fun setOnMoreClickListener(listener: OnMoreClickListener) {
        this.listener = listener
    }

}
