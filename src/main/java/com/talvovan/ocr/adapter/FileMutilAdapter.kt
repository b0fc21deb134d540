/*
 * Grid adapter for FileEntity thumbnails with an optional selection badge. Thumbnails are loaded
 * through Glide with the memory and disk caches off, so each bind reads the image again. In EDIT
 * mode (type 1), each selected item shows its 1-based position in the selection list.
 * setActionType rebinds every row, while setSelectedList rebinds only the rows found in the new
 * list.
 */
package com.talvovan.ocr.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.ocr.R
import com.talvovan.ocr.db.FileEntity

class FileMutilAdapter(actionType: Int) : BaseQuickAdapter<FileEntity,BaseViewHolder>(R.layout.item_muti_file_layout){
    /**
     * Any value other than 0 (DEFAULT) shows the badge view.
     */
    var type=0
    private var selectedList = arrayListOf<FileEntity>()

    init {
        this.type=actionType
    }

    fun setActionType(type:Int){
        this.type=type
        notifyDataSetChanged()
    }
    object  ActionType{
        const val DEFAULT =0
        const val EDIT=1
    }

    fun setSelectedList(list: ArrayList<FileEntity>) {
        selectedList=list
        for(x in data.indices){
            // Only rows in the new list are refreshed. A row removed from the selection keeps its
            // old badge until it is bound again.
            if(selectedList.contains(data[x])){
                notifyItemChanged(x)
            }
        }
    }
    override fun convert(helper: BaseViewHolder?, item: FileEntity?) {
        helper?.addOnClickListener(R.id.rootLayout)

        val requestOptions = RequestOptions()
        requestOptions.skipMemoryCache(true)
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
        helper?.getView<ImageView>(R.id.iv_file)?.let {
            GlideWrapper.with(it.context)
                .load(item?.imgUrl)
                .centerInside()
                .apply(requestOptions)
                .into(it)
        }

        helper?.getView<TextView>(R.id.tv_count)?.let {
            it.isSelected = false
            if (type==0) {
                it.visibility=View.GONE
            }else {
                it.visibility=View.VISIBLE
                // The badge shows the item's order in the selection, by equals: the third selected
                // file shows "3". Unselected rows show a visible, unselected badge with its
                // previous text.
                for(position in selectedList.indices){
                    if(item==selectedList[position]){
                        it.isSelected = true
                        it.text="${position+1}"
                    }
                }
            }
        }
    }
}
