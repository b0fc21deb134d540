/*
 * A search screen over a list of file records that another screen hands over through the
 * companion's static fileEntity before launching it. Each change to the trimmed text in etKey
 * sends that text and the shared list to the presenter, and setData shows whatever result list it
 * is given. Swiping a row left shows rename, share and delete actions that update the adapter, the
 * shared list and ObjectBox, and call the presenter for cloud records. Tapping a row downloads
 * missing images if needed and then opens a screen chosen by the record's actionType. An event-bus
 * subscription marks records as synced to the cloud.
 */
package com.talvovan.superocr.file.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.KeyboardHelper
import com.talvovan.base.utils.ShareFileUtils
import com.talvovan.base.utils.dip2px
import com.talvovan.base.utils.showShortToast
import com.talvovan.base.utils.showToast
import com.talvovan.base.weight.dialog.CommonDialogBuilder
import com.talvovan.ocr.CertificateDisplayActivity
import com.talvovan.ocr.DisplayActivity
import com.talvovan.ocr.MultiPictureActivity
import com.talvovan.ocr.OfficeActivity
import com.talvovan.ocr.TranslateActivity
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.CertificateEntity
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.utils.DownloadUtils
import com.talvovan.ocr.utils.listToString
import com.talvovan.network.core.LoadingDialog
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.file.FileFragment
import com.talvovan.superocr.file.adapter.LinearLayoutAdapter
import com.talvovan.superocr.file.presenter.FileSearchPresenter
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmOnCustomEvent
import com.talvovan.superocr.utils.spmOnSlide
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The annotation marks this activity for event-bus registration, which is what lets onGetMessage
 * receive KEY_CLOUDED events.
 */
@BindEventBus
class FileSearchActivity : BaseAppActivity<FileSearchActivity, FileSearchPresenter>() {

    /**
     * Views are looked up lazily on first use, so they resolve only after the layout from
     * getLayoutResId is in place.
     */
    private val tvSearchCancle: TextView by lazy {
        findViewById(R.id.tv_search_cancle)
    }
    private val imageSearchDel: ImageView by lazy {
        findViewById(R.id.iv_search_del)
    }

    /**
     * Assigned near the end of initView; the text watcher and swipe listener read it, which works
     * because no typing or swiping can happen before initView finishes.
     */
    lateinit var linearLayoutAdapter: LinearLayoutAdapter

    /**
     * A SwipeRecyclerView rather than a plain RecyclerView, so rows can carry the left-swipe menu
     * built by swipeMenuCreator.
     */
    private val recyclerView by lazy {
        findViewById<SwipeRecyclerView>(R.id.recyclerView)
    }
    /**
     * Shown by setData in place of recyclerLayout when a search returns no rows.
     */
    private val emptyLayout by lazy {
        findViewById<LinearLayout>(R.id.ll_empty)
    } //空视图
    /**
     * Hidden both when the query is cleared and when a search finds nothing; setData shows it
     * again for a non-empty result.
     */
    private val recyclerLayout by lazy { findViewById<LinearLayout>(R.id.ll_recycler) }
    // 搜索
    internal val etKey by lazy {
        // Internal so other classes in the module can read the current query; rename, delete and
        // cloudDelSuccessed all re-run the search with its trimmed text.
        findViewById<EditText>(R.id.et_key)
    }

    override fun createPresenter(): FileSearchPresenter {
        return FileSearchPresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_file_search
    }

    /**
     * Wires the clear, cancel and text-watch behaviour, then the swipe menu, then the adapter.
     */
    override fun initView() {
        // Opens the keyboard on entry so the user can type a query straight away.
        KeyboardHelper.openKeyBoard(etKey)

        imageSearchDel.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                spmOnClick("wendang_page_click_shanchu")
                // Setting empty text fires onTextChanged below, whose empty branch hides this icon
                // and clears the result list.
                etKey.setText("")
            }
        })
        tvSearchCancle.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                spmOnClick("wendang_page_click_quxiao")
                // The keyboard is hidden before finish so it does not stay on screen over the
                // previous activity.
                KeyboardHelper.hideKeyBoard(etKey)
                finish()
            }
        })
        etKey.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every edit, so each keystroke triggers a fresh search over the shared
            // fileEntity list.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Whitespace-only input counts as empty: "  " trims to "" and takes the clearing
                // branch.
                if (s != null && EmptyUtil.isNotEmpty(s.toString().trim())) {
                    //输入框不为空，显示删除图片
                    imageSearchDel.visibility = View.VISIBLE
                    // The trimmed query is sent, so "  abc " searches for "abc".
                    mPresenter.getData(s.toString().trim(), fileEntity)
                } else {
                    //输入框为空，隐藏删除图片
                    imageSearchDel.visibility = View.GONE
                    // Clearing the adapter here means an empty box always shows neither rows nor
                    // the empty view.
                    recyclerLayout.visibility = View.GONE
                    linearLayoutAdapter.data.clear()
                    linearLayoutAdapter.notifyDataSetChanged()
                }
            }
        })

        // The menu creator must be attached before the adapter is set, because SwipeRecyclerView
        // rejects a menu creator once setAdapter has been called.
        setSideslipMenu()
        // The adapter starts empty; rows arrive only through setData.
        linearLayoutAdapter = LinearLayoutAdapter(0)
        val linearLayoutManager = LinearLayoutManager(mContext)
        //设置布局管理器
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = linearLayoutAdapter
    }

    override fun initData() {
    }

    /**
     * 侧滑菜单
     */
    private fun setSideslipMenu() {
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setOnItemMenuClickListener(mItemMenuClickListener)
        // 设置是否可滑动。
        recyclerView.setSwipeItemMenuEnabled(true)
    }


    /**
     * Property initialisers run during construction, so this creator already exists when initView
     * calls setSideslipMenu.
     */
    private val swipeMenuCreator = SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, viewType ->
        val deleteItem = SwipeMenuItem(mContext).apply {
            setBackgroundColor(resources.getColor(R.color.color_F54336))
            setText("删除")
            setTextColor(Color.WHITE)
            setTextSize(15)
            // Each of the three buttons is 75dp wide, so a fully open menu is 225dp.
            setWidth(dip2px(mContext, 75f).toInt())
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        }

        val renameItem = SwipeMenuItem(mContext).apply {
            setBackgroundColor(resources.getColor(R.color.color_9E9E9E))
            setText("重命名")
            setTextColor(Color.WHITE)
            setTextSize(15)
            setWidth(dip2px(mContext, 75f).toInt())
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        }

        val shareItem = SwipeMenuItem(mContext).apply {
            setBackgroundColor(resources.getColor(R.color.color_FE9800))
            setText("分享")
            setTextColor(Color.WHITE)
            setTextSize(15)
            setWidth(dip2px(mContext, 75f).toInt())
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        }


        // The order of addMenuItem fixes menuPosition in the click listener: rename is 0, share is
        // 1 and delete is 2.
        swipeRightMenu.addMenuItem(renameItem)
        swipeRightMenu.addMenuItem(shareItem)
        swipeRightMenu.addMenuItem(deleteItem)
    }
    /**
     * position is the swiped row's adapter index; menuBridge.position is which button inside the
     * menu was tapped.
     */
    var mItemMenuClickListener: OnItemMenuClickListener? = object : OnItemMenuClickListener {
        override fun onItemClick(menuBridge: SwipeMenuBridge, position: Int) {
            // The menu is closed first so the row slides back whichever action follows.
            menuBridge.closeMenu()
            val direction = menuBridge.direction
            val menuPosition = menuBridge.position
            spmOnSlide("wendang_page_slide_xiangzuohuadong")
            // The event name carries the 1-based button index, so rename logs suffix 1, share 2
            // and delete 3.
            spmOnClick("wendang_page_click_xiangzuohuadong_${menuPosition + 1}")
            if (menuPosition == 0) {
                spmOnCustomEvent( "wendang_page_custom_wjjcmm_1" )
                // Dialog type "5" is used here with an input field; the text typed arrives as data
                // in the positive callback.
                CommonDialogBuilder(mContext)
                    .withType("5")
                    .withTitle( "重命名")
                    .withTitleBlod(true)
                    .withTitleColor(resources.getColor(R.color.color_19191A))
                    .withTitleSize(17F)

                    .withCancleColor(resources.getColor(R.color.color_313233))
                    .withCancleSize(17F)
                    .withNegative(  "取消") { view, dialog ->
                        dialog.dismiss()
                        spmOnClick("wendang_page_click_wjjcmm_quxiao_1")
                    }
                    .withInputHint("请输入名称")
                    .withInpputSize(16F)
                    .withInputColor(resources.getColor(R.color.color_292F33))
                    .withInputHintColor(resources.getColor(R.color.color_C4C7CC))
                    .withInputBgColor(resources.getColor(R.color.color_F2F3F5))
                    .withInputClick { v, event ->
                        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                            spmOnClick("wendang_page_click_wjjcmm_shurukuang_1")
                        }
                        // Returning false leaves the touch unconsumed, so the input field still
                        // receives focus and the keyboard as usual.
                        false
                    }
                    .withConfirmColor(resources.getColor(R.color.color_18191A))
                    .withConfirmSize(17F)
                    .withConfirmBlod(true)
                    .withPositive(  "确定") { view, dialog, data ->
                        spmOnClick("wendang_page_click_wjjcmm_queren_1")
                        // A null result becomes the empty string, which the next check treats as
                        // invalid.
                        val newName = if (data != null) data as String else ""
                        // On an empty name only a toast is shown and the dialog is not dismissed,
                        // so the user can type again.
                        if (EmptyUtil.isEmpty(newName)) {
                            showToast("名称不能为空")
                        } else {
                            val newTitle = newName
                            //未保存在本地的记录调用接口重命名
                            val isSaveLocal = linearLayoutAdapter.data[position].isSaveLocal
                            // A row that is not stored locally is renamed through the presenter by
                            // requestId; renameSuccessed later writes the confirmed title into
                            // matching rows.
                            if (!isSaveLocal) {
                                mPresenter.cloudRename(
                                    linearLayoutAdapter.data[position].requestId,
                                    newTitle,
                                    linearLayoutAdapter.data[position]
                                )
                            }
                            // The in-memory row gets the new name whichever branch ran, so the
                            // list reflects it immediately.
                            linearLayoutAdapter.data[position].fileName = newTitle
                            // Only a local record is saved; a cloud-only row is renamed above.
                            if (isSaveLocal) saveData( position )
                            // The search is re-run with the current query, so a renamed row that
                            // no longer matches drops out of the results.
                            mPresenter.getData(etKey.getText().toString().trim(), fileEntity)
                            KeyboardHelper.hideKeyBoard(etKey)
                            dialog.dismiss()
                        }
                    }
                    .show()
            } else if (menuPosition == 1) {
                // A one-element list holding the swiped row; only its first entry's imageUrls are
                // passed to the share helper.
                val tempList = ArrayList<FileEntity>()
                tempList.add( linearLayoutAdapter.data[position] )
                if (tempList.size >= 1) {
                    ShareFileUtils.shareImage(mContext, tempList[0].imageUrls)
                } else {
                    showShortToast("至少1张")
                }
            } else {
                spmOnClick("wendang_page_click_bianji_shanchu_1")
                // Only opens the confirmation dialog; nothing is removed until the user confirms.
                delete(position)
                spmOnCustomEvent( "wendang_page_custom_scwjjtc_1" )
            }
        }
    }


    /**
     * 重命名成功回调
     */
    fun renameSuccessed(title: String, file: FileEntity) {
        // Scans every row and renames all with the same requestId; linearPosition ends as the last
        // matching index, and only that row is refreshed.
        var linearPosition: Int = -1
        for (i in linearLayoutAdapter.data.indices) {
            if (file.requestId == linearLayoutAdapter.data[i].requestId) {
                linearLayoutAdapter.data[i].fileName = title
                linearPosition = i
            }
        }
        linearLayoutAdapter.notifyItemChanged(linearPosition)
    }

    /**
     * 删除
     */
    internal fun delete(position: Int) {
        //执行删除逻辑
        val deleteData: ArrayList<FileEntity> = ArrayList<FileEntity>()
        // Wrapping the single row in a list lets the same removeAll and loop code work on the
        // adapter, the shared list and the database.
        deleteData.add(linearLayoutAdapter.data[position])

        // Dialog type "3" shows a title and message with cancel and confirm buttons and no input.
        CommonDialogBuilder(mContext)
            .withType("3")
            .withTitle("删除")
            .withTitleBlod(true)
            .withTitleColor(resources.getColor(R.color.color_19191A))
            .withTitleSize(17F)
            .withMessage("确认删除该文档吗？（删除后可在【我的】-【云同步管理】-【回收站】里内找回文件）")
            .withMessageColor(resources.getColor(R.color.color_313233))
            .withMessageSize(16F)
            .withCancleColor(resources.getColor(R.color.color_313233))
            .withCancleSize(17F)
            .withNegative("取消") { view, dialog ->
                spmOnClick( "wendang_page_click_scwjjtc_quxiao_1" )
                dialog.dismiss()
            }
            .withConfirmColor(resources.getColor(R.color.color_18191A))
            .withConfirmSize(17F)
            .withConfirmBlod(true)
            .withPositive("确定"){ view, dialog ->
                spmOnClick("wendang_page_click_scwjjtc_queding_1")
                // Both flags are read before any removal, while position still points at the
                // swiped row.
                val isSaveLocal = linearLayoutAdapter.data[position].isSaveLocal
                val isCloud = linearLayoutAdapter.data[position].isCloud
                // Only records with isCloud equal to 2, the value refreshCloudState writes on a
                // KEY_CLOUDED event, are deleted on the server through the presenter.
                if (isCloud == 2) {
                    val deleteRequstId = ArrayList<String>()
                    for (i in deleteData.indices) {
                        deleteRequstId.add(deleteData[i].requestId)
                    }
                    mPresenter.cloudDel(deleteRequstId)
                }
                // The row is removed from the adapter and from the static fileEntity list, so
                // later searches no longer see it either.
                linearLayoutAdapter.data.removeAll(deleteData)
                linearLayoutAdapter.notifyDataSetChanged()
                //界面删除数据，同时删掉数据库中的区别标示
                fileEntity.removeAll(deleteData)
                // Locally stored records are not erased: each is flagged isDelete, stamped with
                // the current time in milliseconds and saved back to ObjectBox.
                if (isSaveLocal) {
                    for (i in 0 until deleteData.size) {
                        deleteData[i].isDelete = true
                        deleteData[i].updateDate = System.currentTimeMillis()
                        ObjectBox.save(FileEntity::class.java, deleteData[i])
                    }
                    //未同步到云端时刷新搜索结果
                    if (isCloud == 0) {
                        // The search is re-run only for records never synced (isCloud 0); for
                        // synced records cloudDelSuccessed re-runs it after the server call.
                        mPresenter.getData(
                            etKey.getText().toString().trim(),
                            fileEntity
                        )
                    }
                }
                dialog.dismiss();
            }
            .show();
    }

    /**
     * 移动至回收站
     */
    fun cloudDelSuccessed() {
        // Re-runs the current query against the shared list, which no longer holds rows removed in
        // delete.
        mPresenter.getData(etKey.getText().toString().trim(), fileEntity)
    }
    /**
     * 重命名成功调整历史记录后执行
     */
    internal fun saveData(position: Int) {
        //存入数据库 是个分号分隔的String
        // Joins the row's own pages with ";" and no trailing separator: pages a, b, c give
        // "a;b;c" and count 3.
        val pages = linearLayoutAdapter.data[position].imageUrls.filter { EmptyUtil.isNotEmpty(it) }
        // Empty entries are dropped before joining, so ["a", "", "b"] stores "a;b" with count 2.
        linearLayoutAdapter.data[position]
            .imgUrl = pages.joinToString(";")
        linearLayoutAdapter.data[position].count = pages.size
        //修改数据库中 这条数据
        ObjectBox.save(FileEntity::class.java, linearLayoutAdapter.data[position])
    }


    /**
     * Delivered on the main thread, so the adapter can be touched directly inside the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(event: EventMessage<String>) {
        // Only KEY_CLOUDED events are handled; their data is taken to be the synced record's
        // requestId.
        if (EventKey.KEY_CLOUDED == event.code) {
            refreshCloudState(2, event.data as String)
        }
    }


    /**
     * Writes the state into both the shared list and the adapter rows, since they are separate
     * collections that can hold entries with the same requestId.
     */
    private fun refreshCloudState(state: Int, requestId: String) {
        //更新数据库的云同步标识
        for (i in fileEntity.indices) {
            // Every entry with a matching requestId is updated, not just the first.
            if (fileEntity.get(i).requestId == requestId) {
                fileEntity.get(i).isCloud = state
            }
        }
        //更新界面的云同步标识
        for (i in linearLayoutAdapter.data.indices) {
            // Each matching row is refreshed on its own rather than redrawing the whole list.
            if (linearLayoutAdapter.data[i].requestId == requestId) {
                linearLayoutAdapter.data[i].isCloud = state
                linearLayoutAdapter.notifyItemChanged(i)
            }
        }
    }


    companion object {
        /**
         * A static list shared by every instance of this screen; it is the full set that each
         * search runs over and that delete shrinks.
         */
        var fileEntity: ArrayList<FileEntity> = ArrayList()

        /**
         * The list must be stored before startActivity, because the new instance reads fileEntity
         * as soon as the user types.
         */
        fun start(context: Context, data: ArrayList<FileEntity>) {
            fileEntity = data
            context.startActivity(Intent(context, FileSearchActivity::class.java))
        }
    }


    /**
     * Called with a result list, it swaps between the empty view and the list.
     */
    fun setData(data: List<FileEntity>) {
        // An empty result shows the empty view and hides the list, but the adapter rows from the
        // previous result stay in place behind it.
        if (data.isEmpty()) {
            recyclerLayout.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        } else {
            emptyLayout.visibility = View.GONE
            recyclerLayout.visibility = View.VISIBLE
            // Clearing before addData replaces the previous result instead of appending to it.
            linearLayoutAdapter.data.clear()
            linearLayoutAdapter.addData(data)

            // The listener is registered again on each call and indexes the data passed to that
            // call, which is the same list just loaded into the adapter.
            linearLayoutAdapter.setOnItemChildClickListener { adapter, view, position ->
                onItemToJump(data[position])
            }
        }
    }


    /**
     * Downloads every entry of httpImage, keeps each returned path at its original index, and once
     * every callback has arrived saves the record with its local image paths and hands it to
     * callback.
     */
    fun dowloadImage(itemData: FileEntity, callback: FileFragment.DownLoadAllCallBack) {
        // A null httpImage means nothing is downloaded, no dialog is shown and callback is never
        // called.
        val imgList = itemData.httpImage
        if (imgList != null) {
            // One slot per remote image, so the final list keeps their order even when downloads
            // finish out of order.
            val imgs = arrayOfNulls<String>(imgList.size)
            // Counts finished callbacks, successful or not; the record is saved only when this
            // reaches the number of images.
            var count = 0
            // For actionType 1 each download is started inside a coroutine; for other types
            // download is called directly on the current thread.
            if (itemData.actionType == 1) {
                for (i in imgList.indices) {
                    if (i == 0) {
                        // The loading dialog is shown once, on the first image, and cancelled when
                        // the last callback arrives.
                        LoadingDialog.showDialogForLoading(this)
                    }
                    GlobalScope.launch {
                        val get = DownloadUtils.get()
                        if (get != null) {
                            get.download(imgList[i].imagePath, object : DownloadUtils.DownloadCallback {
                                override fun callback(path: String) {
                                    if (EmptyUtil.isNotEmpty(path)) {
                                        // An empty path leaves the slot null, so a failed image is
                                        // skipped rather than stored.
                                        imgs[i] = path
                                    }
                                    count++
                                    if (count == imgList.size) {
                                        LoadingDialog.cancelDialogForLoading()
                                        // With three images where the second fails, imgs is [p0,
                                        // null, p2] and imageUrls becomes [p0, p2].
                                        itemData.imageUrls = imgs.filterNotNull().toMutableList()
                                        itemData.imgUrl = listToString(itemData.imageUrls)
                                        itemData.isSaveLocal = true
                                        ObjectBox.save(FileEntity::class.java, itemData)
                                        callback.success(itemData)
                                    }
                                }

                            })
                        }
                    }
                }
            } else {
                // Same collect, count and save sequence as above, without the coroutine.
                for (i in imgList.indices) {
                    if (i == 0) {
                        LoadingDialog.showDialogForLoading(this)
                    }

                    val get = DownloadUtils.get()
                    if (get != null) {
                        get.download(imgList[i].imagePath, object : DownloadUtils.DownloadCallback {
                            override fun callback(path: String) {
                                if (EmptyUtil.isNotEmpty(path)) {
                                    imgs[i] = path
                                }
                                count++
                                if (count == imgList.size) {
                                    LoadingDialog.cancelDialogForLoading()
                                    // Nulls are dropped here as well, so imageUrls holds only the
                                    // images that downloaded.
                                    itemData.imageUrls = imgs.filterNotNull().toMutableList()

                                    itemData.imgUrl = listToString(itemData.imageUrls)

                                    itemData.isSaveLocal = true
                                    ObjectBox.save(FileEntity::class.java, itemData)
                                    callback.success(itemData)
                                }
                            }

                        })
                    }


                }

            }

        }
    }


    /**
     * Decides whether local images must be downloaded before opening the record, then calls
     * itemJump.
     */
    private fun onItemToJump(itemData: FileEntity) {
        // actionType 1 records open straight away unless their local image list is empty and
        // httpImage holds more entries.
        if (itemData.actionType == 1) {
            val itemList = itemData.httpImage
            // For actionType 1 a null httpImage means the tap does nothing.
            if (itemList != null) {
                // For example, no local images and two remote ones triggers a download first; with
                // any local images the record opens as it is.
                if (EmptyUtil.isEmpty(itemData.imageUrls) && itemList.size > itemData.imageUrls.size) {
                    dowloadImage(itemData, object : FileFragment.DownLoadAllCallBack {
                        override fun success(itemData: FileEntity) {
                            itemJump(itemData)
                        }

                    })
                } else {
                    itemJump(itemData)
                }
            }
        } else {
            // Other types download only when there are no local images at all.
            if (EmptyUtil.isEmpty(itemData.imageUrls)) {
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

    /**
     * Picks the target screen from actionType and copies the fields that screen uses into its
     * start argument.
     */
    private fun itemJump(itemData: FileEntity) {
        // Types 0 and 3 carry text content, 2 goes to the certificate display, 4 and 5 pass
        // officeUrl, and 1 hands the whole record to the multi-picture screen.
        when (itemData.actionType) {
            0 -> {
                //text
                val intentData = IntentData().apply {
                    fromId = itemData.id
                    imageUrls = itemData.imageUrls
                    eventType = itemData.actionType
                    name = itemData.fileName
                    content = itemData.content
                    secondEventType = itemData.secondActionType
                }
                // The number passed with each start call differs per target screen: 43, 33, 53 and
                // 63.
                DisplayActivity.start(mContext, intentData, 43)
            }
            1 -> {
             MultiPictureActivity.start(
              mContext,
              itemData
             )
          }
            2 -> {
                //certificate
                CertificateDisplayActivity.start(
                    mContext,
                    CertificateEntity().apply {
                        id = itemData.id
                        eventType = itemData.actionType
                        imageUrl = itemData.imageUrls
                        waterMark = itemData.watermark
                        name = itemData.fileName
                        secondEventType = itemData.secondActionType
                    },
                    33
                )
            }
            3 -> {

                //translate
                val intentData = IntentData()
                with(intentData) {
                    fromId = itemData.id
                    imageUrls = itemData.imageUrls
                    eventType = itemData.actionType
                    name = itemData.fileName
                    secondEventType = itemData.secondActionType
                    content = itemData.content
                    targetContent = itemData.targetContent
                    languageType = itemData.language
                    targetLanguage = itemData.targetLanguage
                }
                TranslateActivity.start(mContext, intentData, 53)
            }
            4, 5 -> {
                val intentData = IntentData()
               with(intentData) {
                    fromId = itemData.id
                    imageUrls = itemData.imageUrls
                    eventType = itemData.actionType
                    officeUrl = itemData.officeUrl
                    name = itemData.fileName
                  }
                OfficeActivity.start(mContext, intentData, 63)
            }
            else -> {
               // Any other actionType opens the multi-picture screen for more than one image,
               // otherwise the same text display as type 0.
               if (itemData.imageUrls.size > 1) {
                    MultiPictureActivity.start(
                        mContext,
                        itemData
                    )
                } else {
                   //text
                    val intentData = IntentData().apply {
                        fromId = itemData.id
                        imageUrls = itemData.imageUrls
                        eventType = itemData.actionType
                        name = itemData.fileName
                        content = itemData.content
                        secondEventType = itemData.secondActionType
                    }
                    DisplayActivity.start(mContext, intentData, 43)
                }
            }
        }
    }

}
