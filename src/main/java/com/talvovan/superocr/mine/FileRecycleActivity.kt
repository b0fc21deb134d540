/*
 * Shows the trash list of files, lets the user select entries to delete for good or to restore,
 * and opens an entry in a viewer chosen by its action type. initData asks the presenter for data;
 * setData takes a list into the shared companion fileList and asks for the current trash page, and
 * getTrashDataSuccess merges that page into fileList and the adapter through resetAdapterData.
 * Delete and restore first change ObjectBox records, then pass the request ids to the presenter;
 * trashDelSuccessed and restoreSuccessed then prune the list and reload the page. A three-state
 * title button drives edit mode and select-all, and restore and load-more read VIP and login flags
 * from SpHelper.
 */
package com.talvovan.superocr.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.SpHelper
import com.talvovan.base.utils.showToast
import com.talvovan.base.weight.dialog.CommonDialogBuilder
import com.talvovan.ocr.CertificateDisplayActivity
import com.talvovan.ocr.DisplayActivity
import com.talvovan.ocr.MultiPictureActivity
import com.talvovan.ocr.OfficeActivity
import com.talvovan.ocr.TranslateActivity
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.CertificateEntity
import com.talvovan.ocr.entity.CloudFileEntity
import com.talvovan.ocr.entity.CloudListResp
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.utils.DownloadUtils
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_RECYCLER_OPEN
import com.talvovan.ocr.utils.listToString
import com.talvovan.network.core.LoadingDialog
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.file.FileFragment
import com.talvovan.superocr.file.adapter.LinearLayoutAdapter
import com.talvovan.superocr.mine.presenter.FileRecyclePresenter
import com.talvovan.superocr.utils.spmOnCustomEvent
import com.talvovan.superocr.widget.TitleBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The presenter is built in createPresenter and reached as mPresenter; it supplies the data and
 * server calls, and this activity updates views and lists from its results.
 */
class FileRecycleActivity : BaseAppActivity<FileRecycleActivity, FileRecyclePresenter>() {


    /**
     * 全选、取消全选
     */
    private var btnType = 0
    /**
     * Created in initView in trash mode. Its data list is replaced on page 1 and appended to on
     * later pages by resetAdapterData. Several methods below remove rows from it and from fileList
     * together.
     */
    lateinit var lineadapter: LinearLayoutAdapter

    /**
     * Each view is looked up by id on first access, so these can be used only after the activity's
     * layout has been set.
     */
    private val titleBar by lazy { findViewById<TitleBar>(R.id.title_bar) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val llEdit by lazy { findViewById<LinearLayout>(R.id.ll_edit) }
    private val tvDelete by lazy { findViewById<TextView>(R.id.btn_delete) }
    private val tvRestore by lazy { findViewById<TextView>(R.id.btn_restore) }
    private val smartRefresh by lazy { findViewById<SmartRefreshLayout>(R.id.smart_refresh) }
    private val emptyLayout by lazy { findViewById<LinearLayout>(R.id.ll_empty) }

    /**
     * Page number for trash requests, starting at 1. Pull-to-refresh sets it back to 1, load-more
     * adds one, and resetAdapterData treats 1 as "replace the list" and anything else as "append".
     */
    private var page = 1

    override fun createPresenter() = FileRecyclePresenter(this)

    override fun getLayoutResId() = R.layout.activity_file_recycle

    /**
     * Wires the list, title bar, edit buttons and refresh layout. Selection lives in each
     * FileEntity's isSelected flag, so the click handlers change fileList entries and then redraw
     * the whole adapter.
     */
    override fun initView() {
        lineadapter = LinearLayoutAdapter(0)
        lineadapter.setIsTrash(true)
        val manager = LinearLayoutManager(this)
        recyclerView.layoutManager = manager
        recyclerView.adapter = lineadapter
        setCenterTitleBold(titleBar.getTitleTextView())
        titleBar.setTitleText("文件回收站")
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        titleBar.setRightText("编辑")
        titleBar.setRightTextOnClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                // btnType works as a small state machine: 0 means not editing, 1 means editing
                // with "全选" shown, and 2 means everything is selected. The first tap goes from 0
                // to 1, and later taps switch between 1 and 2. No code in this class sets it back
                // to 0.
                when (btnType) {
                    0 -> {
                        btnType = 1
                        titleBar.setRightText("全选")
                        lineadapter.setActionType(1)
                        // The bottom bar with delete and restore appears only when there is
                        // something to act on. An empty list enters edit mode without it.
                        if (EmptyUtil.isNotEmpty(fileList)) {
                            llEdit.visibility = View.VISIBLE
                        }
                    }

                    1 -> {
                        btnType = 2
                        titleBar.setRightText("取消全选")
                        for (i in fileList.indices) {
                            fileList[i].isSelected = true
                        }
                    }

                    else -> {
                        btnType = 1
                        titleBar.setRightText("全选")
                        for (i in fileList.indices) {
                            fileList[i].isSelected = false
                        }
                    }
                }
                // A single full redraw covers all three branches, because each of them can change
                // the selection marks or the row layout.
                lineadapter.notifyDataSetChanged()
            }
        })

        // Flips isSelected only on the tapped row, found by its position in fileList, so rows map
        // to fileList by position.
        lineadapter.setOnItemChildClickListener { adapter, view, position ->
            var count = 0
            for (i in fileList.indices) {
                if (i == position) {
                    fileList[i].isSelected = !fileList[i].isSelected
                }
                if (fileList[i].isSelected)
                    count++
            }
            lineadapter.notifyDataSetChanged()
        }
        tvDelete.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // With an empty list nothing happens. delete itself still checks whether any row
                // is selected.
                if (fileList.size > 0) {
                    delete()
                }
            }
        })
        tvRestore.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Restore is for VIP users only, based on the boolean stored under "isVip". Other
                // users get the upsell dialog, and their selection is left as it is.
                val isVip = SpHelper.get("isVip", false) as Boolean
                if (isVip) {
                    if (fileList.size > 0) {
                        restore()
                    }
                } else {
                    showNoVipDialog()
                }
            }
        })
        // A tap opens the entry and may first download its images; see onItemToJump.
        lineadapter.setOnItemClickListener { adapter, view, position ->
            val itemData = adapter.data[position] as FileEntity
            onItemToJump(itemData)
        }
        smartRefresh.setRefreshFooter(ClassicsFooter(mContext))
        smartRefresh.setRefreshHeader(ClassicsHeader(mContext))
        // Both listeners are fields set up further down; this runs during initView, when they have
        // already been initialised.
        smartRefresh.setOnLoadMoreListener(mLoadMoreListener)
        smartRefresh.setOnRefreshListener(mOnRefreshListener)
    }

    override fun initData() {
        // Starts loading. The trash page is requested later from setData, once the list behind it
        // is in place.
        mPresenter.getData()
    }

    /**
     * 删除
     */
    private fun delete() {
        // Takes a snapshot of the selected entries before the confirm dialog, so the dialog acts
        // on what was selected when delete was tapped.
        val deleteData = ArrayList<FileEntity>()
        for (i in fileList.indices) {
            if (fileList[i].isSelected) {
                deleteData.add(fileList[i])
            }
        }
        if (deleteData.size == 0) {
            showToast("请选择文件")
        } else {
            CommonDialogBuilder(this).withType("3").withTitle("确认删除")
                .withTitleBlod(true).withTitleColor(resources.getColor(R.color.color_19191A))
                .withTitleSize(17f)
                .withMessage("删除后无法再次恢复，确定删除该文档吗？")
                .withMessageColor(resources.getColor(R.color.color_313233))
                .withMessageSize(16f)
                .withCancleColor(resources.getColor(R.color.color_313233)).withCancleSize(17f)
                .withNegative("取消") { view, dialog ->
                    dialog.dismiss()
                }.withConfirmColor(resources.getColor(R.color.color_18191A))
                .withConfirmSize(17f).withConfirmBlod(true)
                .withPositive("确定") { view, dialog ->
                    val requestIds = ArrayList<String>()
                    val localFile = ArrayList<FileEntity>()
                    // Each selected entry sends its own requestId. Entries with actionType 1, or
                    // entries not marked isDelete, also send the requestId of every attached
                    // image. For example, an actionType 1 entry with 3 images adds 4 ids. Since
                    // every entry adds at least its own id, the list is never empty when at least
                    // one entry is selected.
                    for (i in deleteData.indices) {
                        if (deleteData[i].actionType != 1 && deleteData[i].isDelete) {
                            requestIds.add(deleteData[i].requestId)
                        } else {
                            // 同时提交其下图片的 requestId
                            requestIds.add(deleteData[i].requestId)
                            val httpImages = deleteData[i].httpImage
                            if (httpImages != null && httpImages.size > 0) {
                                for (j in httpImages.indices) {
                                    requestIds.add(httpImages[j].requestId)
                                }
                            }
                        }
                        localFile.add(deleteData[i])
                    }
                    // 本地数据删除
                    for (i in localFile.indices) {
                        // Local cleanup depends on actionType and on whether a stored record
                        // exists (hasLocal). For actionType 1, a stored record is removed together
                        // with its images only when it is in the trash (isDelete).
                        if (localFile[i].actionType == 1) {
                            if (localFile[i].hasLocal) {
                                // 如果在回收站
                                if (localFile[i].isDelete) {
                                    // Looks up the stored copy by requestId rather than using the
                                    // list item, so it removes the record ObjectBox actually
                                    // holds.
                                    val file = ObjectBox.queryByRequestId(
                                        FileEntity::class.java,
                                        localFile[i].requestId
                                    )
                                    file?.let { f ->
                                        val httpImages = f.httpImage
                                        httpImages?.let { list ->
                                            list.forEach {
                                                ObjectBox.remove(HttpImage::class.java, it)
                                            }
                                        }
                                        ObjectBox.remove(FileEntity::class.java, f)
                                    }
                                }
                            } else { // 如果是多选没有本地项
                                // An actionType 1 entry without a local record: find the stored
                                // record with the same requestId in the presenter's full data.
                                // Only its images whose requestId matches one of this entry's
                                // images are removed; the record itself stays.
                                val list = mPresenter.getAllData()
                                list.forEach {
                                    if (it.requestId == localFile[i].requestId) {
                                        // 单独递归删除本地文件
                                        val httpImages = it.httpImage
                                        if (httpImages != null) {
                                            val removeHttp = ArrayList<HttpImage>()
                                            for (http in httpImages) {
                                                if (localFile[i].httpImage != null) {
                                                    for (localHttp in localFile[i].httpImage!!) {
                                                        if (http.requestId == localHttp.requestId) {
                                                            removeHttp.add(http)
                                                        }
                                                    }
                                                }
                                            }
                                            // All matched images are removed in one call; an empty
                                            // list is passed when none match.
                                            ObjectBox.remove(HttpImage::class.java, removeHttp)
                                        }
                                    }
                                }
                            }
                        } else {
                            // For all other action types, a stored record is removed with its
                            // images whenever one exists, whatever its isDelete value.
                            if (localFile[i].hasLocal) {
                                val file = ObjectBox.queryByRequestId(
                                    FileEntity::class.java,
                                    localFile[i].requestId
                                )
                                file?.let { f ->
                                    val httpImages = f.httpImage
                                    httpImages?.let { list ->
                                        list.forEach {
                                            ObjectBox.remove(HttpImage::class.java, it)
                                        }
                                    }
                                    ObjectBox.remove(FileEntity::class.java, f)
                                }
                            }
                        }
                    }

                    // The presenter gets both the ids and the entries, so they can be removed from
                    // the list after the server call. The else branch resets the UI directly,
                    // without a server call.
                    if (requestIds.size > 0) {
                        mPresenter.trashDel(requestIds, deleteData)
                    } else {
                        btnType = 1
                        titleBar.setRightText("全选")
                        mPresenter.getTrashData(page)
                        fileList.removeAll(deleteData)
                        lineadapter.data.removeAll(deleteData)
                        lineadapter.notifyDataSetChanged()
                    }
                    // The dialog closes right after the request starts; the list changes once the
                    // presenter's result arrives.
                    dialog.dismiss()
                }.show()
        }
    }

    /**
     * 恢复
     */
    private fun restore() {
        // Takes a snapshot of the selected entries, just as delete does.
        val restoreData = ArrayList<FileEntity>()
        for (i in fileList.indices) {
            if (fileList[i].isSelected) {
                restoreData.add(fileList[i])
            }
        }
        if (restoreData.size == 0) {
            showToast("请选择文件")
        } else {
            CommonDialogBuilder(this).withType("3").withTitle("文件恢复")
                .withTitleBlod(true).withTitleColor(resources.getColor(R.color.color_19191A))
                .withTitleSize(17f)
                .withMessage("确认需要恢复以上文件吗？")
                .withMessageColor(resources.getColor(R.color.color_313233))
                .withMessageSize(16f)
                .withCancleColor(resources.getColor(R.color.color_313233)).withCancleSize(17f)
                .withNegative("取消") { view, dialog ->
                    dialog.dismiss()
                }.withConfirmColor(resources.getColor(R.color.color_18191A))
                .withConfirmSize(17f).withConfirmBlod(true)
                .withPositive("确定") { view, dialog ->
                    val requestIds = ArrayList<String>()
                    val localFile = ArrayList<FileEntity>()
                    // Unlike delete, restore sends only each entry's own requestId and no image
                    // ids.
                    for (i in restoreData.indices) {
                        requestIds.add(restoreData[i].requestId)
                        localFile.add(restoreData[i])
                    }
                    // 恢复本地数据
                    for (i in localFile.indices) {
                        // actionType 1 with a stored record in the trash: clear isDelete, stamp
                        // updateDate with the current time and save it back. A stored record that
                        // is not in the trash is left alone.
                        if (localFile[i].actionType == 1) {
                            if (localFile[i].hasLocal) {
                                if (localFile[i].isDelete) {
                                    if (localFile[i].hasLocal) { // 本地数据恢复
                                        val file = ObjectBox.queryByRequestId(
                                            FileEntity::class.java,
                                            localFile[i].requestId
                                        )
                                        file?.let { f ->
                                            f.isDelete = false
                                            f.updateDate = System.currentTimeMillis()
                                            ObjectBox.save(FileEntity::class.java, f)
                                        }
                                    }
                                }
                            } else { // 如果是多选没有本地项 通过查询当前条目下的图片进行恢复
                                // No local record: in the presenter's full data, find the record
                                // with this requestId and clear isDelete on each stored image
                                // whose requestId matches one of the entry's images. Each matching
                                // image gets a new updateTime and is saved one at a time.
                                val list = mPresenter.getAllData()
                                list.forEach {
                                    if (it.requestId == localFile[i].requestId) {
                                        // 取消本地图片删除标记
                                        val httpImages = it.httpImage
                                        if (httpImages != null) {
                                            for (http in httpImages) {
                                                if (localFile[i].httpImage != null) {
                                                    for (localHttp in localFile[i].httpImage!!) {
                                                        if (http.requestId == localHttp.requestId) {
                                                            http.isDelete = false
                                                            http.updateTime = System.currentTimeMillis()
                                                            ObjectBox.save(HttpImage::class.java, http)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Other action types: a stored record is taken out of the trash
                            // whenever one exists.
                            if (localFile[i].hasLocal) {
                                val file = ObjectBox.queryByRequestId(
                                    FileEntity::class.java,
                                    localFile[i].requestId
                                )
                                file?.let { f ->
                                    f.isDelete = false
                                    f.updateDate = System.currentTimeMillis()
                                    ObjectBox.save(FileEntity::class.java, f)
                                }
                            }
                        }
                    }

                    // The entries are passed so restoreSuccessed can remove them from the trash
                    // list after the server call.
                    if (requestIds.size > 0) {
                        mPresenter.restoreFile(requestIds, restoreData)
                    } else {
                        btnType = 1
                        titleBar.setRightText("全选")
                        mPresenter.getTrashData(page)
                        fileList.removeAll(restoreData)
                        lineadapter.data.removeAll(restoreData)
                        lineadapter.notifyDataSetChanged()
                    }
                    dialog.dismiss()
                }.show()
        }
    }

    /**
     * 设置数据
     */
    fun setData(data: ArrayList<FileEntity>) {
        // Clears the current list and the adapter's rows, then adopts the caller's list as
        // fileList. The trash page requested next is merged with this list in resetAdapterData.
        fileList.clear()
        lineadapter.data.clear()
        fileList = data
        mPresenter.getTrashData(page)
    }

    /**
     * 回收站数据
     */
    fun getTrashDataSuccess(cloudList: CloudListResp) {
        val list = ArrayList<FileEntity>()
        cloudList.data?.let {
            // Pages hold 10 items. A result with 10 or more rows re-enables load-more, and a
            // shorter or missing result marks the end. For example, 7 rows means there is no more
            // data.
            if (it.result != null && it.result!!.isNotEmpty() && it.result!!.size >= 10) {
                smartRefresh.setNoMoreData(false)
            } else {
                smartRefresh.finishLoadMoreWithNoMoreData()
            }
            // Converts each server entry into a FileEntity. If the response has no data, nothing
            // here runs and the list is left as it was.
            for (i in 0 until (it.result?.size ?: 0)) {
                list.add(
                    FileEntity.cloud2FileEntity(it.result[i] as CloudFileEntity)
                )
            }
            resetAdapterData(list)
        }
    }

    /**
     * 结束加载
     */
    fun getTrashDataComplete() {
        // Stops whichever spinner is running, so a pull-to-refresh and a load-more both end here.
        if (smartRefresh.isLoading) {
            smartRefresh.finishLoadMore()
        }
        if (smartRefresh.isRefreshing) {
            smartRefresh.finishRefresh()
        }
    }

    /**
     * 删除成功
     */
    fun trashDelSuccessed(deleteData: ArrayList<FileEntity>) {
        // Stays in edit mode with "全选" shown, removes the deleted rows from the adapter and from
        // fileList, and reloads the current page from the server.
        btnType = 1
        titleBar.setRightText("全选")
        lineadapter.data.removeAll(deleteData)
        lineadapter.notifyDataSetChanged()
        fileList.removeAll(deleteData)
        mPresenter.getTrashData(page)
    }

    /**
     * 恢复成功
     */
    fun restoreSuccessed(deleteData: ArrayList<FileEntity>) {
        // Same steps as trashDelSuccessed. Here deleteData holds the entries that were just
        // restored, and they leave the trash list.
        btnType = 1
        titleBar.setRightText("全选")
        lineadapter.data.removeAll(deleteData)
        lineadapter.notifyDataSetChanged()
        fileList.removeAll(deleteData)
        mPresenter.getTrashData(page)
    }

    /**
     * 重置列表数据，筛选出重复数据并清除
     */
    private fun resetAdapterData(list: ArrayList<FileEntity>) {
        // newList starts as the server rows followed by fileList. A server row whose requestId is
        // already in fileList is removed from both list and newList, so the existing entry is
        // kept. For example, fileList [A,B] and server [B',C] give newList [C,A,B].
        val newList = ArrayList<FileEntity>()
        newList.addAll(list)
        newList.addAll(fileList)
        fileList.forEach {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (it.requestId == next.requestId) {
                    iterator.remove()
                    newList.remove(next)
                }
            }
        }
        // Page 1 replaces the whole list. Later pages append only their new rows: fileList is the
        // adapter's own list, so addData below appends them to it once.
        if (page == 1) {
            fileList = newList
        } else {
            newList.removeAll(fileList)
        }
        // The empty placeholder is switched only on page 1. A later page never hides or shows it.
        if (page == 1) {
            if (fileList.isEmpty()) {
                recyclerView.visibility = View.GONE
                emptyLayout.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.VISIBLE
                emptyLayout.visibility = View.GONE
            }
        }

        if (page == 1) {
            lineadapter.setNewData(fileList)
        } else {
            lineadapter.addData(newList)
        }
        // Redraws after setNewData or addData so selection marks that changed earlier show up too.
        lineadapter.notifyDataSetChanged()
    }

    /**
     * Load-more requests a page only for a logged-in VIP user, using the "login_state" and "isVip"
     * flags. Otherwise page stays unchanged and no request is made.
     */
    private val mLoadMoreListener = OnLoadMoreListener {
        val loginState = SpHelper.get("login_state", false) as Boolean
        if (loginState) {
            val vip = SpHelper.get("isVip", false) as Boolean
            if (vip) {
                page += 1
                mPresenter.getTrashData(page)
            }
        }
    }

    /**
     * Refresh starts again from page 1 through getData, so the list behind the page is reloaded
     * before the trash page.
     */
    private val mOnRefreshListener = OnRefreshListener {
        page = 1
        mPresenter.getData()
    }

    /**
     * For every action type, an entry whose isSaveLocal is false has its images downloaded before
     * it opens; otherwise it opens at once.
     */
    private fun onItemToJump(itemData: FileEntity) {
        if (itemData.actionType == 1) {
            if (!itemData.isSaveLocal) {
                dowloadImage(itemData, object : FileFragment.DownLoadAllCallBack {
                    override fun success(itemData: FileEntity) {
                        itemJump(itemData)
                    }
                })
            } else {
                itemJump(itemData)
            }
        } else {
            if (!itemData.isSaveLocal) {
                dowloadImage(itemData, object : FileFragment.DownLoadAllCallBack {
                    override fun success(itemData: FileEntity) {
                        itemJump(itemData)
                    }
                })
            } else {
                itemJump(itemData)
            }
        }

    }

    private fun itemJump(itemData: FileEntity) {
        // Chooses the screen by actionType: 0 goes to DisplayActivity, 1 to MultiPictureActivity,
        // 2 to the certificate screen, 3 to translation, and 4 and 5 to the office viewer. The
        // trash starters get only the fields each screen needs.
        when (itemData.actionType) {
            0 -> {
                val intentData = IntentData().apply {
                    this.fromId = itemData.id
                    this.imageUrls = itemData.imageUrls
                    this.eventType = itemData.actionType
                    this.name = itemData.fileName
                    this.content = itemData.content
                    this.secondEventType = itemData.secondActionType
                }
                DisplayActivity.trashStart(mContext, data = intentData)
            }
            1 -> {

                MultiPictureActivity.trashStart(mContext, data = itemData)
            }
            2 -> {
                val certificate = CertificateEntity().apply {
                    this.id = itemData.id
                    this.eventType = itemData.actionType
                    this.imageUrl = itemData.imageUrls
                    this.waterMark = itemData.watermark
                    this.name = itemData.fileName
                    this.secondEventType = itemData.secondActionType
                }
                CertificateDisplayActivity.trashStart(mContext, certificate)
            }
            3 -> {
                val intentData = IntentData().apply {
                    this.fromId = itemData.id
                    this.imageUrls = itemData.imageUrls
                    this.eventType = itemData.actionType
                    this.name = itemData.fileName
                    this.secondEventType = itemData.secondActionType
                    this.content = itemData.content
                    this.targetContent = itemData.targetContent
                    this.languageType = itemData.language
                    this.targetLanguage = itemData.targetLanguage
                }
                TranslateActivity.trashStart(
                    mContext,
                    data = intentData
                )
            }
            4, 5 -> {
                val intentData = IntentData().apply {
                    this.fromId = itemData.id
                    this.imageUrls = itemData.imageUrls
                    this.eventType = itemData.actionType
                    this.officeUrl = itemData.officeUrl
                    this.name = itemData.fileName
                }
                OfficeActivity.trashStart(mContext, intentData)
            }
            else -> {
                // Unknown action types open the multi-picture screen when there is more than one
                // image, using its regular start rather than trashStart. Otherwise they open the
                // single display screen.
                if (itemData.imageUrls.size > 1) {
                    MultiPictureActivity.start(mContext, data = itemData)
                } else {
                    val intentData = IntentData().apply {
                        this.fromId = itemData.id
                        this.imageUrls = itemData.imageUrls
                        this.eventType = itemData.actionType
                        this.name = itemData.fileName
                        this.content = itemData.content
                        this.secondEventType = itemData.secondActionType
                    }
                    DisplayActivity.trashStart(mContext, data = intentData)
                }
            }
        }
    }

    /**
     * 下载网络图片
     */
    fun dowloadImage(itemData: FileEntity, callback: FileFragment.DownLoadAllCallBack) {
        // If the entry has no image list, nothing happens and the callback is never called.
        val httpImages = itemData.httpImage
        httpImages?.let {
            // total counts the images that still need a file: those with no filePath that are not
            // marked deleted. Deleted images are never downloaded.
            val total = httpImages.count { img -> EmptyUtil.isEmpty(img.filePath) && !img.isDelete }
            if (total == 0) {
                // Every image is already on disk: the stored record, if any, opens as it is.
                callback.success(ObjectBox.queryByRequestId(FileEntity::class.java, itemData.requestId) ?: itemData)
                return@let
            }
            var count = 0
            for (i in httpImages.indices) {
                if (i == 0) {
                    // The loading dialog opens on the first loop pass. When total is above zero
                    // the list has at least one image, so the dialog is always shown before any
                    // download starts.
                    LoadingDialog.showDialogForLoading(this)
                }
                if (EmptyUtil.isEmpty(httpImages[i].filePath) && !httpImages[i].isDelete) {
                    // Each missing image is downloaded in its own coroutine, so callbacks can
                    // arrive in any order.
                    GlobalScope.launch {
                        DownloadUtils.get()?.download(
                            httpImages[i].imagePath,
                            object : DownloadUtils.DownloadCallback {
                                override fun callback(path: String) {
                                    // An empty path leaves the image without a file but still
                                    // counts as finished, so the dialog still closes after a
                                    // failed download.
                                    if (EmptyUtil.isNotEmpty(path)) {
                                        httpImages[i].filePath = path
                                        ObjectBox.save(HttpImage::class.java, httpImages[i])
                                    }
                                    // For example, with total 3 the third callback, successful or
                                    // not, closes the dialog and builds the result.
                                    count++
                                    when (count) {
                                        // Runs once the number of finished callbacks equals
                                        // the number of images that needed downloading.
                                        total -> {
                                            LoadingDialog.cancelDialogForLoading()
                                            val file = ObjectBox.queryByRequestId(
                                                FileEntity::class.java,
                                                itemData.requestId
                                            )
                                            // No stored record: fill the list item itself with
                                            // imageUrls taken from every image's filePath, in list
                                            // order, and mark it as saved locally. It is saved to
                                            // ObjectBox only when it is an actionType 1 entry with
                                            // hasLocal.
                                            if (file == null) {
                                                val array = ArrayList<String>()
                                                itemData.isSaveLocal = true
                                                for (j in httpImages.indices) {
                                                    array.add(httpImages[j].filePath)
                                                }
                                                itemData.imageUrls = array
                                                itemData.imgUrl =
                                                    listToString(itemData.imageUrls)
                                                if (itemData.actionType == 1 && itemData.hasLocal) {
                                                    ObjectBox.save(FileEntity::class.java, itemData)
                                                }
                                                callback.success(itemData)
                                            } else {
                                                // A stored record exists: the freshly downloaded
                                                // images are appended to its image list. The stored
                                                // images marked deleted are then dropped and removed
                                                // from ObjectBox; if the whole record is in the
                                                // trash, all of its stored images are dropped.
                                                val localImage = ArrayList<HttpImage>()
                                                val newImage = ArrayList<HttpImage>()
                                                newImage.addAll(httpImages)
                                                val images = file.httpImage
                                                images?.let { image ->
                                                    if (file.isDelete) {
                                                        image.forEach {
                                                            localImage.add(it)
                                                        }
                                                    } else {
                                                        image.forEach {
                                                            if (it.isDelete) localImage.add(it)
                                                        }
                                                    }

                                                    image.addAll(newImage)
                                                    image.removeAll(localImage)
                                                    localImage.forEach {
                                                        ObjectBox.remove(HttpImage::class.java, it)
                                                    }
                                                    val array = ArrayList<String>()
                                                    for (j in httpImages.indices) {
                                                        array.add(httpImages[j].filePath)
                                                    }
                                                    // The record is marked as saved and local, and its
                                                    // URLs are rebuilt from the downloaded images, so
                                                    // reopening it later skips the download.
                                                    file.isSaveLocal = true
                                                    file.hasLocal = true
                                                    file.imageUrls = array
                                                    file.imgUrl =
                                                        listToString(file.imageUrls)
                                                    ObjectBox.save(FileEntity::class.java, file)
                                                }
                                                // The stored record is passed on even when it had no
                                                // image list, and in that case it is left unchanged.
                                                callback.success(file)
                                            }
                                        }
                                    }
                                }
                            })
                    }
                }
            }
        }
    }

    private fun showNoVipDialog() {
        // Upsell dialog for the VIP-only trash features. Confirming closes it and opens the VIP
        // screen, and the custom event below is logged each time the dialog is shown.
        CommonDialogBuilder(this).withType("3").withTitle("会员特权")
            .withTitleBlod(true).withTitleColor(resources.getColor(R.color.color_19191A))
            .withTitleSize(17f)
            .withMessage("回收站为会员特权功能，需要开通会员后正常使用！")
            .withMessageColor(resources.getColor(R.color.color_313233))
            .withMessageSize(14f)
            .withCancleColor(resources.getColor(R.color.color_626466))
            .withCancleSize(15f).withCancleBg(R.drawable.no_vip_cancle_bg).withLineVisibily(false)
            .withNegative("取消") { view, dialog ->
                dialog.dismiss()
            }.withConfirmColor(resources.getColor(R.color.color_FFFFFF))
            .withConfirmBgColor(resources.getColor(R.color.color_006FFF))
            .withConfirmSize(15f).withConfirmBlod(true)
            .withPositive("确定") { view, dialog ->
                dialog.dismiss()
                goOpenVip()
            }.show()
        spmOnCustomEvent("yuntongbu_page_custom_shangchuanqueren")
    }

    /**
     * Opens the VIP screen by class name inside the app package. It passes FROM_PAGE 6 and a
     * VIEW_TYPE marking the trash restore entry point.
     */
    private fun goOpenVip() {
        val intent = Intent()
        intent.setClassName(
            "com.talvovan.superocr",
            "com.talvovan.superocr.mine.VipActivity"
        )
        intent.putExtra("FROM_PAGE", 6)

        intent.putExtra(
            "VIEW_TYPE",
            VIP_VIEW_TYPE_RECYCLER_OPEN
        )
        startActivity(intent)
    }

    companion object {

        /**
         * Lives in the companion object, so it belongs to the class rather than to one activity
         * and keeps its contents after the activity finishes. setData and resetAdapterData replace
         * the list object, and the other handlers change its contents and selection flags.
         */
        var fileList = ArrayList<FileEntity>()
        /**
         * Opens the trash screen with no extras. Everything it shows is loaded in initData.
         */
        fun start(context: Activity) {
            val intent = Intent(context, FileRecycleActivity::class.java)
            context.startActivity(intent)
        }
    }

}
