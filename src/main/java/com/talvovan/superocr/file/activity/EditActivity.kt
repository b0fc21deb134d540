/*
 * Shows an editing screen for a list of document entries: the entries are selected in a grid or a
 * list, then renamed, deleted or shared. The caller passes the list through the companion's
 * start(), which stores it in the static fileList and launches the activity. initView builds both
 * adapters and wires every button, and initData then feeds the same list to both. Selection is
 * kept in each entry's isSelected flag, and the title, the delete button and the select-all toggle
 * are recomputed from those flags. Deletions change the caller's list, the database and the cloud.
 * A cloud-upload event updates isCloud in place.
 */
package com.talvovan.superocr.file.activity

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
import com.talvovan.base.utils.dip2px
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.GridSpaceItemDecoration
import com.talvovan.base.utils.ShareFileUtils
import com.talvovan.base.utils.showShortToast
import com.talvovan.base.utils.showToast
import com.talvovan.base.weight.dialog.CommonDialogBuilder
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.utils.spm.spmOnClick as ocrSpmOnClick
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.file.adapter.FileAdapter
import com.talvovan.superocr.file.adapter.LinearLayoutAdapter
import com.talvovan.superocr.file.presenter.EditPresenter
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmOnCustomEvent
import com.talvovan.superocr.widget.TitleBar

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 编辑--重命名，删除 ，分享等功能
 */
@BindEventBus
class EditActivity : BaseAppActivity<EditActivity, EditPresenter>() {
    private val titleBar: TitleBar by lazy { findViewById<TitleBar>(R.id.TitleBar) }
    private val tvDelete: TextView by lazy { findViewById<TextView>(R.id.tv_delect) }
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    /**
     * Tracks what the next tap on the right title text does: 0 selects every entry, 1 clears every
     * selection.
     */
    private var btnType = 0//0:全选 1：取消
    /**
     * Read from the "statue" intent extra in initView. It chooses which adapter is attached, and
     * which suffix (_2 for grid, _1 for list) the tracking events use.
     */
    var state = 0//0:网格样式，其他是列表样式
    /**
     * Both adapters are lateinit and are only assigned in initView, so any use before initView
     * runs throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: FileAdapter
    lateinit var lineadapter: LinearLayoutAdapter
    override fun createPresenter(): EditPresenter {
        return EditPresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_edit
    }

    override fun initView() {
        adapter = FileAdapter(1)
        lineadapter = LinearLayoutAdapter(1)

        // The key "statue" must match the one written in start(). With no extra, the grid layout
        // is used.
        state = intent.getIntExtra("statue", 0)
        if (state == 0) {
            val manager = GridLayoutManager(this, 2)
            recyclerView.layoutManager  = manager
            // Passes a 12dp gap and a span of 2, the same column count as the GridLayoutManager
            // above.
            recyclerView.addItemDecoration(
                GridSpaceItemDecoration(
                    mContext.dip2px(12f).toInt(),
                    2
                )
            )
            recyclerView.adapter = adapter
        } else {
            val manager = LinearLayoutManager(this)
            recyclerView.layoutManager  = manager
            recyclerView.adapter = lineadapter
        }


        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {

                if (state == 0) {
                    // 文档app——文档页——编辑——“×”号取消按钮——点击
                    spmOnClick("wendang_page_click_bianji_quxiaocaozuo_2")
                } else {
                    // 文档app——文档页——编辑——“×”号取消按钮——点击
                    spmOnClick("wendang_page_click_bianji_quxiaocaozuo_1")
                }
                // The tracking event is sent before finish(), so the event carries the layout mode
                // of the screen being closed.
                finish()
            }
        })

        titleBar.setTitleText("")
        titleBar.setRightText("全选")
        titleBar.setRightTextOnClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                // Flips btnType and every entry's isSelected together, so the flags and the toggle
                // label stay in step.
                if (btnType == 0) {
                    btnType = 1
                    titleBar.setRightText("取消全选")
                    for (i in 0 until fileList.size) {
                        fileList[i].isSelected = true
                    }
                    if (state == 0) {
                        // 文档app——文档页——编辑——全选——点击
                        spmOnClick("wendang_page_click_bianji_quanxuan_2")
                    } else {
                        // 文档app——文档页——编辑——全选——点击
                        spmOnClick("wendang_page_click_bianji_quanxuan_1")
                    }
                } else {
                    btnType = 0
                    titleBar.setRightText("全选")
                    for (i in 0 until fileList.size) {
                        fileList[i].isSelected = false
                    }
                    if (state == 0) {
                        // 文档app——文档页——编辑——取消全选——点击
                        spmOnClick("wendang_page_click_bianji_quxiaoquanxuan_2")
                    } else {
                        // 文档app——文档页——编辑——取消全选——点击
                        spmOnClick("wendang_page_click_bianji_quxiaoquanxuan_1")
                    }
                }
                // Only the adapter attached in the current mode is refreshed.
                if (state == 0) {
                    adapter.notifyDataSetChanged()
                } else {
                    lineadapter.notifyDataSetChanged()
                }

                // updateBtn on the next line recounts the selected entries in adapter.data and
                // rewrites this title with that count.
                titleBar.setTitleText("已选择" + fileList.size + "项")
                updateBtn()
            }
        })

        // Grid mode handler. It toggles the tapped entry while walking the whole list, and it
        // counts after toggling in the same pass, so the count includes the new state. Example:
        // with 4 entries, 2 of them selected, a tap on an unselected entry at position 1 gives
        // selectnum 3, the title "已选择3 项", and the toggle stays at "全选" because not all 4 are
        // selected.
        adapter.setOnItemChildClickListener { _, _, position ->
                var selectnum = 0
                for (i in 0 until fileList.size) {
                    if (i == position) {
                        // The check tracking event fires only when an entry goes from unselected
                        // to selected.
                        if (!fileList[i].isSelected) {
                            // 文档app——文档页——编辑——勾选——点击
                            spmOnClick("wendang_page_click_bianji_gouxuan_2")
                        }
                        fileList[i].isSelected = !fileList[i].isSelected
                    }
                    if (fileList[i].isSelected) {
                        selectnum++
                    }
                }
                this@EditActivity.adapter.notifyDataSetChanged()
                titleBar.setTitleText("已选择$selectnum 项")
                // When every entry is selected, btnType is set to 1 so that the next tap on the
                // right text clears the selection instead of selecting everything again.
                if (selectnum == fileList.size) {
                    btnType = 1
                    titleBar.setRightText("取消")
                } else {
                    btnType = 0
                    titleBar.setRightText("全选")
                }
                if (selectnum > 0) {
                    tvDelete.text = "删除($selectnum)"
                    tvDelete.setBackgroundResource(R.color.color_006FFF)
                } else {
                    tvDelete.setBackgroundResource(R.color.color_C3C7CB)
                    tvDelete.text = "删除(0)"
                }
        }
        // List mode handler. It uses the same toggle-and-count pass as the grid handler, but
        // leaves btnType and the right-hand text as they are.
        lineadapter.setOnItemChildClickListener { _, _, position ->
                var selectnum = 0
                for (i in 0 until fileList.size) {
                    if (i == position) {
                        if (!fileList[i].isSelected) {
                            // 文档app——文档页——编辑——勾选——点击
                            spmOnClick("wendang_page_click_bianji_gouxuan_1")
                        }
                        fileList[i].isSelected = !fileList[i].isSelected
                    }
                    if (fileList[i].isSelected) {
                        selectnum++
                    }
                }
                lineadapter.notifyDataSetChanged()
                titleBar.setTitleText("已选择$selectnum 项")


                if (selectnum > 0) {
                    tvDelete.text = "删除($selectnum)"
                    tvDelete.setBackgroundResource(R.color.color_006FFF)
                } else {
                    tvDelete.setBackgroundResource(R.color.color_C3C7CB)
                    tvDelete.text = "删除(0)"
                }
        }
        // This button only acts when the list is non-empty. delete() then checks whether anything
        // is selected.
        tvDelete.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                if (fileList.size > 0) {
                    delete()
                    // These events are sent right after delete() returns, that is, once its
                    // confirm dialog or toast has been shown and before the user answers the
                    // dialog.
                    if (state == 0) {
                        // 文档app——文档页——编辑——删除——点击
                        spmOnClick("wendang_page_click_bianji_shanchu_2")
                        // 文档APP——文档页——自定义弹窗埋点
                        spmOnCustomEvent("wendang_page_custom_scwjjtc_2")
                    } else {
                        // 文档APP——文档页——自定义弹窗埋点
                        spmOnCustomEvent("wendang_page_custom_scwjjtc_1")
                        // 文档app——文档页——编辑——删除——点击
                        spmOnClick("wendang_page_click_bianji_shanchu_1")
                    }
                }

            }

        })

        // The rename, delete and share actions each read the current isSelected flags when tapped.
        findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            rename()
        }

        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            delete()
        }

        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            share()
        }


    }

    /**
     * Both adapters receive the same fileList, so switching the code to use either adapter's data
     * finds the same entries.
     */
    override fun initData() {
        adapter.addData(fileList)
        lineadapter.addData(fileList)
        lineadapter.notifyDataSetChanged()
        adapter.notifyDataSetChanged()
    }

    private fun rename() {

        // A single pass counts the selections and keeps the last selected entry. When exactly one
        // is selected, itemData is that entry.
        var selectnum = 0
        var itemData: FileEntity? = null
        for (i in 0 until fileList.size) {
            if (fileList[i].isSelected) {
                selectnum++
                itemData = fileList[i]
            }
        }
        if (selectnum > 1) {
            "重命名只能选择一项".showToast()
        } else if (selectnum == 0) {
            "请选择文件夹".showToast()
        } else {
            // The dialog opens only when exactly one entry is selected. Zero or several selections
            // just show a toast.
            CommonDialogBuilder(this)
                .withType("5")
                .withTitle("重命名").withTitleBlod(true)
                .withTitleColor(resources.getColor(R.color.color_19191A))
                .withTitleSize(17f)
                .withCancleColor(resources.getColor(R.color.color_313233))
                .withCancleSize(17f)
                .withNegative("取消") { view: View, dialog: Dialog ->
                        dialog.dismiss()
                }
                .withInputHint("请输入名称").withInpputSize(16f)
                .withInputColor(resources.getColor(R.color.color_292F33))
                .withInputHintColor(resources.getColor(R.color.color_C4C7CC))
                .withInputBgColor(resources.getColor(R.color.color_F2F3F5))
                .withConfirmColor(resources.getColor(R.color.color_18191A))
                .withConfirmSize(17f).withConfirmBlod(true)
                .withPositive("确定") { view: View, dialog: Dialog, data: Any? ->
                        // 文档app——文档页——编辑——重命名--确定——点击
                        ocrSpmOnClick("wendang_page_click_wjjcmm_queren_3")
                        // Null input is treated as an empty string, so it hits the empty-name
                        // toast below. The dialog is not dismissed in that branch, which lets the
                        // user type again.
                        val name: String = if (data != null) data as String else ""
                        if (EmptyUtil.isEmpty(name)) {
                            "名称不能为空".showToast()
                        } else {
                            // itemData is a captured, reassigned local var, so Kotlin cannot
                            // smart-cast it here. The safe call is needed.
                            itemData?.let {
                                it.fileName = name
                                mPresenter.rename(it)
                            }
                            // Both adapters are notified so that whichever layout is showing
                            // redraws the new file name.
                            adapter.notifyDataSetChanged()
                            lineadapter.notifyDataSetChanged()
                            dialog.dismiss()
                        }
                }
                .show()

        }


    }

    private fun delete() {

        // The selection is copied into deleteData before the dialog opens, and the confirm lambda
        // works only on this snapshot.
        val deleteData = ArrayList<FileEntity>()


        for (i in 0 until fileList.size) {
            if (fileList[i].isSelected) {
                deleteData.add(fileList[i])
            }
        }
        if (deleteData.size == 0) {
            "请选择文件夹".showToast()
        } else {
            CommonDialogBuilder(this)
                .withType("3")
                .withTitle("删除").withTitleBlod(true)
                .withTitleColor(resources.getColor(R.color.color_19191A))
                .withTitleSize(17f)
                .withMessage("确认删除该文档吗？（删除后可在【我的】-【云同步管理】-【回收站】里内找回文件）")
                .withMessageColor(resources.getColor(R.color.color_313233))
                .withMessageSize(16f)
                .withCancleColor(resources.getColor(R.color.color_313233))
                .withCancleSize(17f)
                .withNegative("取消") { view: View, dialog: Dialog ->

                        if (state == 0) {
                            // 文档app——文档页——编辑——删除弹窗——取消——点击
                            spmOnClick("wendang_page_click_scwjjtc_quxiao_2")
                        } else {
                            // 文档app——文档页——编辑——删除弹窗——取消——点击
                            spmOnClick("wendang_page_click_scwjjtc_quxiao_1")
                        }
                        dialog.dismiss()
                }
                .withConfirmColor(resources.getColor(R.color.color_18191A))
                .withConfirmSize(17f).withConfirmBlod(true)
                .withPositive("确定") { view: View, dialog: Dialog ->
                        if (state == 0) {
                            // 文档app——文档页——编辑——删除弹窗——确定——点击
                            spmOnClick("wendang_page_click_scwjjtc_queding_2")
                        } else {
                            // 文档app——文档页——编辑——删除弹窗——确定——点击
                            spmOnClick("wendang_page_click_scwjjtc_queding_1")
                        }

                        val requestIds = ArrayList<String>()
                        val localFile = ArrayList<FileEntity>()
                        for (i in 0 until deleteData.size) {
                            // The requestId is read before isCloud is reset to 0 on the lines
                            // below. Swapping the two steps would drop saved-to-cloud entries from
                            // the cloud delete request.
                            if (deleteData[i].isCloud == 2) {  //云同步才传
                                requestIds.add(deleteData[i].requestId)
                            }
                            // Locally saved entries are not removed from the database. They are
                            // saved back with isDelete set to true and isCloud reset to 0.
                            if (deleteData[i].isSaveLocal) {
                                deleteData[i].isCloud = 0
                                deleteData[i].isDelete = true
                                ObjectBox.save(FileEntity::class.java, deleteData[i])
                                localFile.add(deleteData[i])
                            }
                        }
                        // The presenter is only called when at least one selected entry had
                        // isCloud == 2.
                        if (requestIds.size > 0)
                            mPresenter.cloudDel(requestIds)
                        // fileList is the same ArrayList the caller passed to start(), so this
                        // removal also changes the caller's list.
                        fileList.removeAll(deleteData)

                        // Each adapter's data list is trimmed separately, so neither adapter keeps
                        // showing deleted entries.
                        adapter.data.removeAll(deleteData)
                        lineadapter.data.removeAll(deleteData)
                        adapter.notifyDataSetChanged()
                        lineadapter.notifyDataSetChanged()
                        dialog.dismiss()
                        // Recounts the selections that remain, to reset the delete button text,
                        // its colour and the title.
                        updateBtn()
                }
                .show()
        }
    }

    /**
     * Counts selections in the grid adapter's data, even in list mode. Example: 3 selected gives
     * "删除(3)", "已选择3 项" and the blue background. 0 gives the grey background.
     */
    private fun updateBtn() {
        var num = 0
        for (index in adapter.data) {
            if (index.isSelected) {
                num++
            }
        }
        tvDelete.text = "删除(" + num + ")"

        titleBar.setTitleText("已选择${num} 项")
        if (num == 0) {
            tvDelete.setBackgroundResource(R.color.color_C3C7CB)
        } else {
            tvDelete.setBackgroundResource(R.color.color_006FFF)
        }
    }

    /**
     * Collects the selected entries from the grid adapter's data. If there are none, a toast is
     * shown and nothing is shared.
     */
    private fun share() {
        val arr = ArrayList<FileEntity>()
        for (i in adapter.data.indices) {
            if (adapter.data[i].isSelected) {
                arr.add(adapter.data[i])
            }
        }
        if (arr.size >= 1) {
            // Only the first selected entry's pages are shared, even when several are selected.
            ShareFileUtils.shareImage(this, arr[0].imageUrls)
        } else {
            "至少1张".showShortToast()
        }
    }

    companion object {
        /**
         * A static field shared by every EditActivity instance. It keeps its last list after the
         * screen closes, and it stays an empty list if the activity is launched without start().
         */
        var fileList = arrayListOf<FileEntity>()
        fun start(context: Context, data: ArrayList<FileEntity>, type: Int) {
            // The reference is stored, not a copy, so edits and removals made on this screen show
            // up in the caller's data.
            fileList = data
            val intent = Intent(context, EditActivity::class.java)
            intent.putExtra("statue", type)
            context.startActivity(intent)
        }
    }

    /**
     * Runs on the main thread, so the adapter notifications in refreshCloudState happen on the UI
     * thread. Event codes other than KEY_CLOUDED are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(event: EventMessage<String>) {
        when (event.code) {
            EventKey.KEY_CLOUDED -> {  //上传云完成
                refreshCloudState(2, event.data as String)
            }
        }
    }


    /**
     * The parameter state shadows the layout-mode field of the same name, so inside this method
     * state is the cloud value. Every entry whose requestId matches is updated, in fileList and in
     * each adapter's data, and only the changed rows are redrawn.
     */
    private fun refreshCloudState(state: Int, requestId: String) {
        //2 已保存云盘 其他 没有保存
        for (i in fileList.indices) {
            if (fileList[i].requestId == requestId)
                fileList[i].isCloud = state
        }
        for (i in adapter.data.indices) {
            if (adapter.data[i].requestId == requestId) {
                adapter.data[i].isCloud = state
                adapter.notifyItemChanged(i)
            }
        }
        for (i in lineadapter.data.indices) {
            if (lineadapter.data[i].requestId == requestId) {
                lineadapter.data[i].isCloud = state
                lineadapter.notifyItemChanged(i)
            }
        }
    }
}
