/*
 * Renders each category as a title over a four-column grid of its entries, with a nested
 * AppItemAdapter per bound row. A tapped entry logs a tracking string and then opens through
 * AppRouter from the hosting fragment's activity.
 */
package com.talvovan.superocr.tools.adapter

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.superocr.R
import com.talvovan.superocr.entity.AppData
import com.talvovan.superocr.entity.AppItemData
import com.talvovan.superocr.tools.utils.AppRouter
import com.talvovan.superocr.utils.spmOnClick

class AppAdapter(val fragment: Fragment) :
    BaseQuickAdapter<AppData, BaseViewHolder>(R.layout.item_app_layout) {
    override fun convert(helper: BaseViewHolder?, item: AppData?) {
        helper?.setText(R.id.tv_category, item?.category)
        val rv = helper?.getView<RecyclerView>(R.id.rv_items)
        // A fresh layout manager and inner adapter are set on every bind, so a recycled row never
        // keeps the previous category's entries.
        rv?.layoutManager = GridLayoutManager(mContext, 4)
        val adapter = AppItemAdapter()
        rv?.adapter = adapter
        adapter.setNewData(item?.applications)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data[position].also {
                var url = it.url
                // Position is zero-based, so the second entry in category "证件扫描" with url
                // "yinhangka" gives "yingyong_page_click_证件扫描_2_yinhangka".
                var spm =
                    "yingyong_page_click_${item?.category}_${(position + 1)}_$url"
                spmOnClick(spm)
                // requireActivity throws if the fragment is no longer attached when the tap
                // arrives.
                AppRouter.appStart(fragment.requireActivity(), url, it.effectDesc, 2)
            }
        }
    }
}
