/*
 * Lets the user select, rename, delete and share scanned file entries in a grid or list, then
 * keeps that selection in step with cloud-sync events. The caller hands the entries to `start`,
 * which stores them in the shared companion list. `initView` picks the layout from the "statue"
 * extra and wires all click handlers, and `initData` then loads that list into both adapters.
 * Selection lives in each entity's `isSelected` flag, and the handlers read it back to update the
 * title, the delete button and the select-all toggle. Deletions and renames go to `EditPresenter`,
 * and cloud-finished events update `isCloud` so that those items become selectable.
 */
package com.talvovan.superocr.home.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.GridSpaceItemDecoration
import com.talvovan.base.utils.ShareFileUtils
import com.talvovan.base.utils.dip2px
import com.talvovan.base.utils.showShortToast
import com.talvovan.base.utils.showToast
import com.talvovan.base.weight.dialog.CommonDialogBuilder
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.home.adapter.FileAdapter
import com.talvovan.superocr.home.adapter.LinearLayoutAdapter
import com.talvovan.superocr.home.presenter.EditPresenter
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmOnCustomEvent
import com.talvovan.superocr.widget.TitleBar

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class EditActivity : BaseAppActivity<EditActivity, EditPresenter>() {

    /**
     * `fileList` lives in the companion object, so it outlives any single activity and is shared
     * by every instance of it.
     */
    companion object {
        /**
         * Is replaced by `start` and read by every handler below, so `start` must run before the
         * activity is created or the screen shows a previous or empty list.
         */
        var fileList: ArrayList<FileEntity> = ArrayList()
        /**
         * Stores the list by reference, not a copy, so selection and cloud-state changes made here
         * are visible to the caller's list. `type` travels as the "statue" extra, where 0 means
         * grid and any other value means list.
         */
        fun start(context: Context, data: java.util.ArrayList<FileEntity>, type: Int) {
            fileList = data
            val intent = Intent(context, EditActivity::class.java)
            intent.putExtra("statue", type)
            context.startActivity(intent)
        }
    }

    private val titleBar: TitleBar by lazy {
        findViewById(R.id.titleBar)
    }

    private val tvDelete: TextView by lazy {
        findViewById(R.id.tv_delect)
    }

    private val recyclerView: RecyclerView by lazy {
        findViewById(R.id.recyclerView)
    }

    lateinit var adapter: FileAdapter
    lateinit var lineadapter: LinearLayoutAdapter
    /**
     * Holds 0 for the two-column grid backed by `adapter`, and any other value for the linear list
     * backed by `lineadapter`. Both adapters are always created, but only one is attached.
     */
    var state: Int = 0

    override fun createPresenter(): EditPresenter {
        return EditPresenter();
    }

    /**
     * 按钮状态  全选 0  取消全选1
     */
    private var btnType = 0
    override fun initView() {
        adapter = FileAdapter(1)
        lineadapter = LinearLayoutAdapter(1)
        // A missing extra defaults to 0, so the grid layout is used.
        state = intent.getIntExtra("statue", 0)
        if (state == 0) {
            val gridLayoutManager = GridLayoutManager(this, 2)
            recyclerView.layoutManager = gridLayoutManager
            // Converts 12dp to whole pixels as the gap between cells, for a span count of 2 that
            // matches the layout manager.
            recyclerView.addItemDecoration(
                GridSpaceItemDecoration(
                    mContext.dip2px(
                        12f
                    ).toInt(), 2
                )
            )
            recyclerView.adapter = adapter
        } else {
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = lineadapter
        }

        // Back reports an analytics click whose suffix _2 or _1 tells grid from list, then closes
        // the screen without saving anything.
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(v: View) {
                //sp单击取消操作
                if (state == 0) {
                    spmOnClick("wendang_page_click_bianji_quxiaocaozuo_2")
                } else {
                    spmOnClick("wendang_page_click_bianji_quxiaocaozuo_1")
                }
                finish()
            }
        })


        titleBar.setTitleText("")
        titleBar.setRightText("全选")
        // Toggles on `btnType`. When it is 0, every entry whose `isCloud` is not 1 is selected.
        // When it is 1, every entry is cleared, including syncing ones.
        titleBar.setRightTextOnClickListener(object : TitleBar.OnClickListener {
            override fun onClick(v: View) {

                if (btnType == 0) {
                    btnType = 1
                    titleBar.setRightText("取消全选")
                    // Entries with `isCloud` 1 are skipped, so a sync in progress keeps them
                    // unselected. The item click handlers below enforce the same rule.
                    for (i in 0 until fileList.size) {
                        if (fileList[i].isCloud != 1) {
                            fileList[i].isSelected = true
                        }
                    }
                    //sp全选埋点
                    if (state == 0) {
                        spmOnClick("wendang_page_click_bianji_quanxuan_2")
                    } else {
                        spmOnClick("wendang_page_click_bianji_quanxuan_1")
                    }

                } else {
                    //sp取消全选埋点
                    btnType = 0
                    titleBar.setRightText("全选")
                    for (i in 0 until fileList.size) {
                        fileList[i].isSelected = false
                    }
                    if (state == 0) {
                        spmOnClick("wendang_page_click_bianji_quxiaoquanxuan_2")
                    } else {
                        spmOnClick("wendang_page_click_bianji_quxiaoquanxuan_1")
                    }
                }
                // Only the adapter attached in `initView` is refreshed, because the other one is
                // not on screen.
                if (state == 0) {
                    adapter.notifyDataSetChanged()
                } else {
                    lineadapter.notifyDataSetChanged()
                }
                // `updateBtn`, called next, sets the title again from the count of selected
                // entries in `adapter.data`.
                titleBar.setTitleText("已选择" + fileList.size + "项")
                updateBtn()
            }

        })


        //勾选埋点
        adapter.setOnItemChildClickListener { quickAdapter, view, position ->
            var temp = 0
            for (i in 0 until fileList.size) {
                if (i == position) {
                    if (!fileList[i].isSelected) {
                        //sp网格编辑勾选埋点
                        spmOnClick("wendang_page_click_bianji_gouxuan_2")
                    }
                    // Entries with `isCloud` equal to 1 cannot be toggled, and the user gets a
                    // toast instead.
                    if (fileList[i].isCloud != 1) {
                        fileList[i].isSelected =
                            !fileList[i].isSelected
                    } else {
                        showToast("正在云同步中")
                    }

                }
                if (fileList[i].isSelected) {
                    temp += 1
                }
            }
            adapter.notifyDataSetChanged()
            titleBar.setTitleText("已选择" + temp + " 项")
            // Keeps the select-all toggle consistent with a manual selection. Once every entry is
            // ticked, the next press of the right text clears all of them.
            if (temp == fileList.size) {
                btnType = 1
                titleBar.setRightText("取消")
            } else {
                btnType = 0
                titleBar.setRightText("全选")
            }
            if (temp > 0) {
                tvDelete.text = "删除(" + temp + ")"
                tvDelete.setBackgroundResource(R.color.color_006FFF)
            } else {
                tvDelete.setBackgroundResource(R.color.color_C3C7CB)
                tvDelete.text = "删除(0)"
            }
        }

        // Mirrors the grid handler for the list adapter, but it leaves `btnType` and the
        // right-hand text unchanged.
        lineadapter.setOnItemChildClickListener { quickAdapter, view, position ->
            var temp = 0
            for (i in 0 until fileList.size) {
                if (i == position) {
                    if (!fileList[i].isSelected) {
                        //sp线性编辑勾选埋点
                        spmOnClick("wendang_page_click_bianji_gouxuan_1")
                    }
                    if (fileList[i].isCloud != 1) {
                        fileList[i].isSelected =
                            !fileList[i].isSelected
                    } else {
                        showToast("正在云同步中")
                    }
                }
                if (fileList[i].isSelected) {
                    temp += 1
                }
            }
            lineadapter.notifyDataSetChanged()
            titleBar.setTitleText("已选择" + temp + " 项")
            if (temp > 0) {
                tvDelete.text = "删除(" + temp + ")"
                tvDelete.setBackgroundResource(R.color.color_006FFF)
            } else {
                tvDelete.setBackgroundResource(R.color.color_C3C7CB)
                tvDelete.text = "删除(0)"
            }
        }
        // Acts only when the list is non-empty. `delete()` only opens a confirmation dialog, so
        // these analytics events fire before the user confirms or cancels.
        tvDelete.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                if (fileList.size > 0) {
                    delete()
                    //sp 底栏删除埋点
                    if (state == 0) {
                        spmOnClick("wendang_page_click_bianji_shanchu_2")
                        spmOnCustomEvent("wendang_page_custom_scwjjtc_2")
                    } else {
                        spmOnCustomEvent("wendang_page_custom_scwjjtc_1")
                        spmOnClick("wendang_page_click_bianji_shanchu_1")
                    }

                }
            }
        })

        //重命名
        findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            // Renaming requires exactly one selected entry, and `rename()` checks that itself.
            rename()
        }

        //删除
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            // Runs the same `delete()` flow as `tvDelete`.
            delete()
        }

        //分享
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            // Shares only the first selected entry.
            share()
        }

    }


    /**
     * Relies on both adapters already having been built in `initView`, and gives each adapter the
     * same `fileList` contents.
     */
    override fun initData() {
        adapter.addData(fileList)
        lineadapter.addData(fileList)
        lineadapter.notifyDataSetChanged()
        adapter.notifyDataSetChanged()
    }


    /**
     * Counts the selected entries and keeps the last one seen. The count decides whether the input
     * dialog opens at all.
     */
    private fun rename() {
        var temp: FileEntity? = null
        var tempCount = 0
        for (i in 0 until fileList.size) {
            if (fileList[i].isSelected) {
                tempCount += 1
                temp = fileList[i]
            }
        }

        // Rejects more than one selection before it rejects none, and shows a different toast for
        // each case.
        if (tempCount > 1) {
            showToast("重命名只能选择一项")
            return
        }
        if (tempCount == 0) {
            showToast("请选择文件夹")
            return
        }
        // Type "5" is the builder variant with an input field, and the positive callback receives
        // the typed text as `inputStr`.
        CommonDialogBuilder(this)
            .withType("5")
            .withTitle("重命名")
            .withTitleBlod(true)
            .withTitleColor(resources.getColor(R.color.color_19191A))
            .withTitleSize(17f)
            .withCancleColor(resources.getColor(R.color.color_313233))
            .withCancleSize(17f)
            .withNegative("取消", { v: View, dialog: Dialog ->
                dialog.dismiss()
            })
            .withInputHint("请输入名称")
            .withInpputSize(16f)
            .withInputColor(resources.getColor(R.color.color_292F33))
            .withInputHintColor(resources.getColor(R.color.color_C4C7CC))
            .withInputBgColor(resources.getColor(R.color.color_F2F3F5))
            .withConfirmColor(resources.getColor(R.color.color_18191A))
            .withConfirmSize(17f)
            .withConfirmBlod(true)
            .withPositive("确定", { v: View, dialog: Dialog, inputStr: Any? ->
                //sp名称重命名确认埋点
                com.talvovan.ocr.utils.spm.spmOnClick("wendang_page_click_wjjcmm_queren_3")
                // A null input becomes an empty string, which `EmptyUtil.isEmpty` then rejects,
                // and the dialog stays open.
                val content = ((if (inputStr != null) inputStr as String else "") as String)
                if (EmptyUtil.isEmpty(content)) {
                    showToast("名称不能为空")
                } else {
                    // Changes the entity's name in place and passes it to `mPresenter.rename`, so
                    // both adapters show the new name after the refresh below.
                    temp?.let {
                        it.fileName = content
                        mPresenter.rename(it)
                    }

                    // Both adapters are refreshed after a rename.
                    adapter.notifyDataSetChanged()
                    lineadapter.notifyDataSetChanged()
                    dialog.dismiss()
                }
            })
            .show()

    }


    /**
     * Collects the selected entries first and returns with a toast if there are none, so the
     * dialog only opens when there is something to delete.
     */
    private fun delete() {

        val temp = ArrayList<FileEntity>()

        for (i in 0 until fileList.size) {
            if (fileList[i].isSelected) {
                temp.add(fileList[i])
            }
        }
        if (temp.size == 0) {
            showToast("请选择文件夹")
            return
        }

        CommonDialogBuilder(this)
            .withType("3")
            .withTitle("删除")
            .withTitleBlod(true)
            .withTitleColor(resources.getColor(R.color.color_19191A))
            .withTitleSize(17f)
            .withMessage("是否删除清单文件？")
            .withMessageColor(resources.getColor(R.color.color_313233))
            .withMessageSize(16f)
            .withCancleColor(resources.getColor(R.color.color_313233))
            .withCancleSize(17f)
            .withNegative("取消", { v: View, dialog: Dialog ->
                if (state == 0) {
                    //sp删除弹框取消埋点
                    spmOnClick("wendang_page_click_scwjjtc_quxiao_2")
                } else {
                    spmOnClick("wendang_page_click_scwjjtc_quxiao_1")
                }
                dialog.dismiss()
            })
            .withConfirmColor(resources.getColor(R.color.color_18191A))
            .withConfirmSize(17f)
            .withConfirmBlod(true)
            .withPositive("确定", { v: View, dialog: Dialog ->
                //sp删除弹框确认埋点
                if (state == 0) {
                    spmOnClick("wendang_page_click_scwjjtc_queding_2")
                } else {
                    spmOnClick("wendang_page_click_scwjjtc_queding_1")
                }

                // Splits the confirmed entries. Those with `isCloud` 2 add their `requestId` for
                // `cloudDel`. Those saved locally are marked with `isCloud` 0 and `isDelete` true,
                // saved through ObjectBox, and queued for `remove`. An entry can go to both lists,
                // because its `isCloud` is checked before the local branch resets it to 0.
                val requestIds = ArrayList<String>()
                val ocrids = ArrayList<FileEntity>()
                for (i in 0 until temp.size) {
                    if (temp[i].isCloud == 2) {
                        requestIds.add(temp[i].requestId)
                    }
                    if (temp[i].isSaveLocal) {
                        temp[i].isCloud = 0
                        temp[i].isDelete = true
                        ObjectBox.save(FileEntity::class.java, temp[i])
                        ocrids.add(temp[i])
                    }


                }
                // Each presenter call is skipped when its list is empty.
                if (ocrids.size > 0) {
                    mPresenter.remove(ocrids)
                }
                if (requestIds.size > 0) {
                    mPresenter.cloudDel(requestIds)
                }
                // Removes the deleted entries from the shared list and from each adapter's data,
                // so that all three stay in step.
                fileList.removeAll(temp)
                adapter.data.removeAll(temp)
                lineadapter.data.removeAll(temp)
                adapter.notifyDataSetChanged()
                lineadapter.notifyDataSetChanged()
                dialog.dismiss()
                // Recounts the selection, which now excludes deleted entries, and resets the
                // label, title and colour.
                updateBtn()

            })
            .show()

    }

    /**
     * Counts selected entries in the grid adapter's data, whichever layout is showing, and writes
     * the count into both the delete label and the title.
     */
    private fun updateBtn() {
        var temp = 0
        for (item in adapter.data) {
            if (item.isSelected)
                temp += 1
        }

        tvDelete.text = "删除(" + temp + ")"
        titleBar.setTitleText("已选择" + temp + " 项")

        // Uses grey when nothing is selected and blue otherwise, the same colours the click
        // handlers use.
        if (temp == 0) {
            tvDelete.setBackgroundResource(R.color.color_C3C7CB)
        } else {
            tvDelete.setBackgroundResource(R.color.color_006FFF)
        }
    }


    /**
     * Collects the selected entries from `adapter.data` but passes only the first one's `imgUrl`
     * to `ShareFileUtils`. Example: with entries 2 and 5 selected, only entry 2's image is shared.
     */
    private fun share() {
        var temp = ArrayList<FileEntity>()
        for (i in 0 until adapter.data.size) {
            if (adapter.data[i].isSelected) {
                temp.add(adapter.data[i])
            }
        }
        if (temp.size >= 1) {
            ShareFileUtils.shareFile(this, temp[0].imgUrl)
        } else {
            showShortToast("至少1张")
        }

    }


    /**
     * Handles only `KEY_CLOUDED`, casts its data to the `requestId` string, and marks matching
     * entries with `isCloud` 2. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(eventMessage: EventMessage<String>) {
        when (eventMessage.code) {
            EventKey.KEY_CLOUDED -> {
                refreshCloudState(2, eventMessage.data as String)
            }
        }
    }


    /**
     * The `state` parameter shadows the layout field of the same name and is the new `isCloud`
     * value. Updates every entry with a matching `requestId` in the shared list and in both
     * adapters, then refreshes only the changed rows. A later delete sends entries marked 2 to
     * `cloudDel`.
     */
    private fun refreshCloudState(state: Int, ocrId: String) {
        for (i in 0 until fileList.size) {
            if (fileList[i].requestId == ocrId) {
                fileList[i].isCloud = state
            }
        }
        for (i in 0 until adapter.data.size) {
            if (adapter.data[i].requestId == ocrId) {
                adapter.data[i].isCloud = state
                adapter.notifyItemChanged(i)
            }

        }
        for (i in 0 until lineadapter.data.size) {
            if (lineadapter.data[i].requestId == ocrId) {
                lineadapter.data[i].isCloud = state
                lineadapter.notifyItemChanged(i)
            }

        }
    }


}
