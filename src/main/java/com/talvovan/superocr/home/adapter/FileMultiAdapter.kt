/*
 * Binds each FileEntity to a grid row with an image and a checkbox, and lets the list switch
 * between a default mode and an edit mode. The mode lives in type, and every convert call reads it
 * to decide whether the checkbox shows. setActionType changes the mode and redraws all rows, so
 * visible checkboxes update right away.
 */
package com.talvovan.superocr.home.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.utils.getBitmap
import com.talvovan.superocr.R

class FileMultiAdapter(context: Context) : BaseQuickAdapter<FileEntity, BaseViewHolder>(R.layout.item_muti_file_layout) {

    /**
     * Mode values for type; convert treats any value other than DEFAULT as selection mode.
     */
    object ActionType {
        const val DEFAULT = 0
        const val EDIT = 1
    }

    private val context: Context = context

    var type = ActionType.DEFAULT

    fun setActionType(actionType: Int) {

        type = actionType
        // Redraws every bound row so each checkbox picks up the new visibility.
        notifyDataSetChanged()
    }


    override fun convert(helper: BaseViewHolder?, item: FileEntity?) {
        // Forwards taps on the row root to the adapter's child-click listener.
        helper?.addOnClickListener(R.id.rootLayout)
        val bitmap = getBitmap(item?.imgUrl)
        Glide.with(context).load(bitmap).into(helper?.getView<ImageView>(R.id.iv_file)!!)

        helper.getView<CheckBox?>(R.id.checkbox)?.apply {

            if (type == ActionType.DEFAULT) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
            // Set on every bind because recycled rows would otherwise keep the previous item's
            // checked state.
            isChecked = item!!.isSelected
        }


    }
}
