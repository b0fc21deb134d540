/*
 * Shows a single-choice list of discount entries and reports the chosen one, or null, when the
 * confirm button is pressed. The entries' isSelected flags hold the selection state and are
 * changed in the caller's own list, while selectedDiscount keeps the entry to report. Neither
 * button dismisses the dialog, so the listener must close it.
 */
package com.talvovan.superocr.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker
import com.talvovan.superocr.R
import com.talvovan.superocr.adapter.DiscountAdapter
import com.talvovan.superocr.entity.DiscountEntity

import java.util.ArrayList

// 我们的一些选项  自定义
class DialogSelector(
    context: Context,
    mSimpleListItemEntity: ArrayList<DiscountEntity>,
    private val cdListener: OnSelectorListener
) :
    Dialog(context) {

    private var mSelectorBranchAdapter: DiscountAdapter = DiscountAdapter()
    /**
     * Stays null until a row is tapped, even if an entry arrives already marked selected.
     */
    private var selectedDiscount: DiscountEntity? = null
    private val discounts: ArrayList<DiscountEntity> = mSimpleListItemEntity
    private val btnCancle: Button by lazy { findViewById(R.id.btn_cancle) }
    private val btnOk: Button by lazy { findViewById<Button>(R.id.btn_sure) }
    private val recyclerView: RecyclerView by lazy { findViewById(R.id.recycler) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_discount_select)
        setCanceledOnTouchOutside(false)
        InitViews()
    }

    private fun InitViews() {
        btnCancle.setOnClickListener {
            Tracker.onClick(it)
            cdListener.cancel()
        }

        btnOk.setOnClickListener {
            Tracker.onClick(it)
            cdListener.getSelectorData(selectedDiscount)
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        mSelectorBranchAdapter.setNewData(discounts)
        recyclerView.adapter = mSelectorBranchAdapter
        // Posting waits until the list has laid out, so the first child has a measured height.
        recyclerView.post {
            if (recyclerView.adapter != null && mSelectorBranchAdapter.data.size >= 7) {
                val view: View? =
                    recyclerView.getChildAt(0)
                // The first row's height stands in for every row, and the cast needs LinearLayout
                // params, so the list's parent must be a LinearLayout.
                if (view != null) {
                    // Caps the list at 6.8 rows for seven or more items. A 120 px row gives 816 px,
                    // and the cut-off row shows there is more to scroll.
                    val height = (view.height * 6.8f).toInt()
                    (recyclerView.layoutParams as LinearLayout.LayoutParams).let { layoutParams ->
                        layoutParams.height = height
                        recyclerView.layoutParams = layoutParams
                    }
                }
            }
        }
        // Clearing every flag before setting one keeps at most one entry selected, and the full
        // refresh redraws both the old and the new selection.
        mSelectorBranchAdapter.setOnItemChildClickListener { adapter, view, position ->
            //清空之前选中状态
            for (i in discounts.indices) {
                discounts[i].isSelected = false
            }
            //重新设置现在选中状态
            discounts[position].isSelected = true
            selectedDiscount = discounts[position]
            mSelectorBranchAdapter.notifyDataSetChanged()

        }
    }


    interface OnSelectorListener {
        /*获取选择的内容*/
        fun getSelectorData(trees: DiscountEntity?)
        /**
         * Called from the cancel button, which leaves dismissing to the listener.
         */
        fun cancel()
    }
}
