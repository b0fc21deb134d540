/*
 * Runs an in-place search over a list of saved documents that is handed to the screen through the
 * companion's start before launch. Each keystroke with non-blank text sends the trimmed keyword
 * and that shared list to FileSearchPresenter, and setData shows whatever list is handed back.
 * Swiping a row opens rename, share and delete actions; rename and delete write to the local store
 * and may also call the presenter's cloud operations, whose success callbacks refresh the rows.
 * Tapping a row downloads its remote images if it has no local ones, then opens the detail screen
 * chosen by the row's actionType.
 */
package com.talvovan.superocr.home.activity

import android.app.Dialog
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
import com.talvovan.base.utils.dip2px
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.KeyboardHelper
import com.talvovan.base.utils.ShareFileUtils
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
import com.talvovan.superocr.home.adapter.LinearLayoutAdapter
import com.talvovan.superocr.home.presenter.FileSearchPresenter
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmOnCustomEvent
import com.talvovan.superocr.utils.spmOnSlide
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers for EventBus through the annotation so onGetMessage can receive cloud-sync notices on
 * the main thread; the shared fileEntity list must be set by start before this activity is
 * created.
 */
@BindEventBus
class FileSearchActivity : BaseAppActivity<FileSearchActivity, FileSearchPresenter>() {

    private val tvSearchCancle by lazy {findViewById(R.id.tv_search_cancle) as TextView  }
    private val imageSearchDel by lazy {findViewById(R.id.iv_search_del) as ImageView  }
    private val recyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.recyclerView) }
    private val emptyLayout by lazy { findViewById<LinearLayout>(R.id.ll_empty) }
    private val recyclerLayout by lazy { findViewById<LinearLayout>(R.id.ll_recycler) }
    /**
     * Left internal rather than private so other code in the module can read the current keyword;
     * every re-query in this class reads the trimmed text of this field.
     */
    internal val etKey by lazy { findViewById<EditText>(R.id.et_key) }

    /**
     * Assigned near the end of initView; the text watcher and the swipe-menu listener both read
     * it, so neither may run before initView completes.
     */
    lateinit var linearLayoutAdapter : LinearLayoutAdapter

    override fun createPresenter(): FileSearchPresenter {
        return FileSearchPresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_file_search
    }

    override fun initData() {

    }

    /**
     * Wires the clear and cancel buttons and the live-search watcher, then sets up the swipe menu
     * before attaching the adapter.
     */
    override fun initView() {
        // Opens the soft keyboard on the search field as soon as the view is built, so typing can
        // start at once.
        KeyboardHelper.openKeyBoard(etKey)
        imageSearchDel.setOnClickListener(object : OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                spmOnClick("wendang_page_click_shanchu")
                etKey.setText("")
            }
        })
        tvSearchCancle.setOnClickListener(object : OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                spmOnClick("wendang_page_click_quxiao")
                KeyboardHelper.hideKeyBoard(etKey)
                finish()
            }
        })
        // Only onTextChanged does work; the other two callbacks are left empty.
        etKey.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Blank input, including whitespace-only text such as "   ", counts as empty, so
                // no query is sent for it.
                if (s != null && EmptyUtil.isNotEmpty(s.toString().trim())){
                    imageSearchDel.visibility = View.VISIBLE
                    mPresenter.getData(s.toString().trim(), fileEntity)
                }else{
                    imageSearchDel.visibility = View.GONE
                    recyclerLayout.visibility = View.GONE
                    // fileEntity refers to the very list passed to start, so clearing it here also
                    // empties the caller's list object, not just this screen's copy.
                    fileEntity.clear()
                    linearLayoutAdapter.data.clear()
                    linearLayoutAdapter.notifyDataSetChanged()
                }
            }
        })
        // SwipeRecyclerView rejects a menu creator or menu click listener set after setAdapter, so
        // this call must stay ahead of the adapter assignment below.
        setSideslipMenu()
        linearLayoutAdapter = LinearLayoutAdapter(0)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = linearLayoutAdapter
    }

    private fun setSideslipMenu(){
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setOnItemMenuClickListener(mItemMenuClickListener)
        recyclerView.setSwipeItemMenuEnabled(true)
    }

    /**
     * bridge.position is the index of the tapped button inside the swipe menu, while childPosition
     * is the row's index in the adapter data; the when below switches on the button index.
     */
    var mItemMenuClickListener = OnItemMenuClickListener { bridge, childPosition -> 
        bridge.closeMenu()
        val direction = bridge.direction // 左侧还是右侧菜单。
        val position = bridge.position // 菜单在RecyclerView的Item中的Position。
        spmOnSlide("wendang_page_slide_xiangzuohuadong")
        spmOnClick("wendang_page_click_xiangzuohuadong_${position+1}")
        // Button indexes follow the order items are added in swipeMenuCreator: 0 is the first item
        // added, 1 the second, and any other value the third.
        when(position){
            0 -> {
                spmOnCustomEvent("wendang_page_custom_wjjcmm_1")
                // Builds an input dialog; the positive callback receives the typed text as input
                // and does all the work, while the negative one only dismisses.
                CommonDialogBuilder(mContext)
                    .withType("5")
                    .withTitle("重命名")
                    .withTitleBlod(true)
                    .withTitleColor(resources.getColor(R.color.color_19191A))
                    .withTitleSize(17f)
                    .withCancleColor(resources.getColor(R.color.color_313233))
                    .withCancleSize(17f)
                    .withNegative("取消"){
                        _: View, dialog: Dialog ->
                        dialog?.run {
                            dismiss()
                            spmOnClick("wendang_page_click_wjjcmm_quxiao_1")
                        }
                    }
                    .withInputHint("请输入名称")
                    .withInpputSize(16f)
                    .withInputColor(resources.getColor(R.color.color_292F33))
                    .withInputHintColor(resources.getColor(R.color.color_C4C7CC))
                    .withInputBgColor(resources.getColor(R.color.color_F2F3F5))
                    .withInputClick(View.OnTouchListener { _, event ->
                        if (event != null) {
                            if (event.action == MotionEvent.ACTION_DOWN){
                                spmOnClick("wendang_page_click_wjjcmm_shurukuang_1")
                            }
                        }
                        false
                    })
                    .withConfirmColor(resources.getColor(R.color.color_18191A))
                    .withConfirmSize(17f)
                    .withConfirmBlod(true)
                    .withPositive("确定"){
                        _: View, dialog: Dialog, input: Any? ->
                        spmOnClick("wendang_page_click_wjjcmm_queren_1")
                        dialog?.run {
                            // A row whose isCloud equals 1 cannot be renamed; the dialog stays
                            // open and only a toast is shown.
                            if (linearLayoutAdapter.data[childPosition].isCloud == 1){
                                showToast("正在云同步中")
                            }else{
                                // A null input becomes an empty string, so both a missing and an
                                // empty name take the empty-name branch and keep the dialog open.
                                var name = (input ?: "") as String
                                if (EmptyUtil.isEmpty(name)){
                                    showToast("名称不能为空")
                                }else{
                                    // Rows not stored locally also get a cloud rename request; the
                                    // local name is changed right after in either case, without
                                    // waiting for renameSuccessed.
                                    if (!linearLayoutAdapter.data[childPosition].isSaveLocal){
                                        mPresenter.cloudRename(linearLayoutAdapter.data[childPosition].requestId, name, linearLayoutAdapter.data[childPosition])
                                    }
                                    // The new name is set on the adapter item before saveData
                                    // persists that same object.
                                    linearLayoutAdapter.data[childPosition].fileName = name
                                    saveData(childPosition)
                                    // Re-runs the current search so the list reflects the new
                                    // name; the keyboard is hidden before the dialog closes.
                                    mPresenter.getData(etKey.text.toString().trim(), fileEntity)
                                    KeyboardHelper.hideKeyBoard(etKey)
                                    dismiss()
                                }
                            }
                        }
                    }
                    .show()
            }
            // Shares the imageUrls of the swiped row only; the temporary list always holds exactly
            // that one row.
            1 -> {
                val selectData = ArrayList<FileEntity>()
                selectData.add(linearLayoutAdapter.data[childPosition])
                if (selectData.size >= 1){
                    ShareFileUtils.shareImage(mContext, selectData.get(0).imageUrls)
                }else{
                    showShortToast("至少1张")
                }
            }
            else -> {
                // Any index other than 0 or 1 is treated as delete; rows with isCloud equal to 1
                // are refused with a toast and the listener returns early.
                spmOnClick("wendang_page_click_bianji_shanchu_1")
                if (linearLayoutAdapter.data[childPosition].isCloud == 1){
                    showToast("正在云同步中")
                    return@OnItemMenuClickListener
                }
                delete(childPosition)
                spmOnCustomEvent("wendang_page_custom_scwjjtc_1")
            }
        }
    }

    /**
     * Adds three buttons of equal 75dp width and full row height to the right-hand menu only;
     * leftMenu is left empty, so rows swipe from the right side alone.
     */
    private val swipeMenuCreator : SwipeMenuCreator = object : SwipeMenuCreator{
        override fun onCreateMenu(leftMenu: SwipeMenu?, rightMenu: SwipeMenu?, viewType: Int) {
            var del = SwipeMenuItem(mContext)
                .setBackgroundColor(resources.getColor(R.color.color_F54336))
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setTextSize(15)
                .setWidth(dip2px(mContext, 75f).toInt())
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            var rename = SwipeMenuItem(mContext)
                .setBackgroundColor(resources.getColor(R.color.color_9E9E9E))
                .setText("重命名")
                .setTextColor(Color.WHITE)
                .setTextSize(15)
                .setWidth(dip2px(mContext, 75f).toInt())
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            var share = SwipeMenuItem(mContext)
                .setBackgroundColor(resources.getColor(R.color.color_FE9800))
                .setText("分享")
                .setTextColor(Color.WHITE)
                .setTextSize(15)
                .setWidth(dip2px(mContext, 75f).toInt())
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            // Insertion order fixes the button indexes read by mItemMenuClickListener, so
            // reordering these three calls changes which action each button triggers.
            rightMenu?.addMenuItem(rename)
            rightMenu?.addMenuItem(share)
            rightMenu?.addMenuItem(del)
        }

    }

    /**
     * Applies a confirmed cloud rename to every adapter row with a matching requestId; index ends
     * up as the last match and only that row is redrawn.
     */
    fun renameSuccessed(title:String, file : FileEntity){
        var index = -1
        for (i in linearLayoutAdapter.data.indices){
            if (file.requestId.equals(linearLayoutAdapter.data[i].requestId)){
                index = i
                linearLayoutAdapter.data[i].fileName = title
            }
        }
        linearLayoutAdapter.notifyItemChanged(index)
    }

    /**
     * Shows a confirm dialog and, on confirm, removes the row from the adapter and from the shared
     * list, with cloud and local removal chosen by the row's flags.
     */
    internal fun delete(childPosition: Int){
        // 删除的数据
        val deleteData = ArrayList<FileEntity>()
        // The row is captured before the dialog opens; the confirm callback still reads the flags
        // through childPosition.
        deleteData.add(linearLayoutAdapter.data[childPosition])
        CommonDialogBuilder(mContext)
            .withType("3")
            .withTitle("删除")
            .withTitleBlod(true)
            .withTitleColor(resources.getColor(R.color.color_19191A))
            .withTitleSize(17f)
            .withMessage("该文档删除后将无法找回，确定删除吗？")
            .withMessageColor(resources.getColor(R.color.color_313233))
            .withMessageSize(16f)
            .withCancleColor(resources.getColor(R.color.color_313233))
            .withCancleSize(17f)
            .withNegative("取消"){
                    _: View, dialog: Dialog ->
                spmOnClick("wendang_page_click_scwjjtc_quxiao_1")
                dialog?.run { dismiss() }
            }
            .withConfirmColor(resources.getColor(R.color.color_18191A))
            .withConfirmSize(17f)
            .withConfirmBlod(true)
            .withPositive("确定"){
                    _: View, dialog: Dialog ->
                spmOnClick("wendang_page_click_scwjjtc_queding_1")
                val saveLocal = linearLayoutAdapter.data[childPosition].isSaveLocal
                var cloudStatus = linearLayoutAdapter.data[childPosition].isCloud
                // isCloud equal to 2 marks a synced row, so only those send their requestIds to
                // cloudDel; its later success calls cloudDelSuccessed, which re-queries.
                if (cloudStatus == 2){
                    val requestIds = ArrayList<String>()
                    for (item in deleteData){
                        requestIds.add(item.requestId)
                    }
                    mPresenter.cloudDel(requestIds)
                }
                // Removal from the adapter and the shared list happens at once, before any cloud
                // or local delete result is known.
                linearLayoutAdapter.data.removeAll(deleteData)
                linearLayoutAdapter.notifyDataSetChanged()
                // Keeps the shared list in step with the adapter, so a later query passed
                // fileEntity no longer sees the deleted row.
                fileEntity.removeAll(deleteData)
                // Local rows are removed through the presenter; only rows with isCloud equal to 0
                // re-query here, since synced rows re-query through cloudDelSuccessed.
                if (saveLocal){
                    mPresenter.remove(deleteData)
                    if (cloudStatus == 0) mPresenter.getData(etKey.text.toString().trim(), fileEntity)
                }
                dialog?.run { dismiss() }
            }
            .show()
    }

    /**
     * Called after a cloud delete succeeds; it repeats the current search against the shared list.
     */
    fun cloudDelSuccessed(){
        mPresenter.getData(etKey.text.toString().trim(), fileEntity)
    }

    /**
     * Overwrites the item's imgUrl and count from the whole shared list, not from the item itself,
     * and then saves the item to ObjectBox.
     */
    internal fun saveData(childPosition: Int){
        var buffer =  StringBuffer()
        // Joins every entry's imgUrl with ";" between them and none at the end; for entries "a",
        // "b", "c" the result is "a;b;c", and for an empty list it is "".
        for (i in fileEntity.indices){
            if (i == fileEntity.lastIndex){
                buffer.append(fileEntity[i].imgUrl)
            }else{
                buffer.append(fileEntity[i].imgUrl).append(";")
            }
        }
        // count becomes the number of entries in the shared list, e.g. 3 for the example above.
        linearLayoutAdapter.data[childPosition].imgUrl = buffer.toString()
        linearLayoutAdapter.data[childPosition].count = fileEntity.size
        ObjectBox.save(FileEntity::class.java, linearLayoutAdapter.data[childPosition])
    }

    /**
     * Only KEY_CLOUDED is handled, and its data is cast to String as a requestId; every other
     * event code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(event : EventMessage<String>) {
        when(event.code){
            EventKey.KEY_CLOUDED -> {
                refreshCloudState(2, event.data as String)
            }
        }
    }

    /**
     * Sets isCloud in both the shared list and the adapter data, matching by requestId; every
     * matching entry is updated, not only the first, and only adapter rows that changed are
     * redrawn.
     */
    private fun refreshCloudState(status : Int, requestId : String){
        for (i in fileEntity.indices){
            if (fileEntity[i].requestId.equals(requestId)){
                fileEntity[i].isCloud = status
            }
        }
        for (i in linearLayoutAdapter.data.indices){
            if (linearLayoutAdapter.data[i].requestId.equals(requestId)){
                linearLayoutAdapter.data[i].isCloud = status
                linearLayoutAdapter.notifyItemChanged(i)
            }
        }
    }

    /**
     * An empty result hides the list and shows the empty view, then returns without clearing the
     * adapter, so old rows stay in it while hidden.
     */
    fun setData(data: MutableList<FileEntity>){
        // Non-empty data replaces the adapter contents fully rather than appending to them.
        if (data.isEmpty()){
            recyclerLayout.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
            return
        }else{
            emptyLayout.visibility = View.GONE
            recyclerLayout.visibility = View.VISIBLE
        }
        linearLayoutAdapter.data.clear()
        linearLayoutAdapter.addData(data)
        // The child-click listener is set again on each call; position indexes the adapter data as
        // it stands at click time.
        linearLayoutAdapter.setOnItemChildClickListener { _, _, position ->
            val itemData = linearLayoutAdapter.data[position]
            onItemToJump(itemData)
        }
    }

    /**
     * 跳转到显示界面
     */
    private fun onItemToJump(itemData : FileEntity){
        // Rows with local image paths open at once; rows without them first download every entry
        // in httpImage.
        if (EmptyUtil.isEmpty(itemData.imageUrls)){
            val imageList = itemData.httpImage
            imageList?.run {
                // Results are stored by index, so images keep their order even if downloads finish
                // out of order; a download that returns an empty path leaves its slot null.
                var imgUrls = arrayOfNulls<String>(imageList.size)
                var count = 0
                for (position in 0 until imageList.size){
                    // The loading dialog is shown once, when the first download is started; with
                    // an empty httpImage list no download starts and nothing opens.
                    if (position == 0) LoadingDialog.showDialogForLoading(this@FileSearchActivity)
                    DownloadUtils.get()?.download(imageList.get(position).imagePath
                        , object : DownloadUtils.DownloadCallback{
                            override fun callback(path: String) {
                                if (EmptyUtil.isNotEmpty(path)){
                                    imgUrls[position] = path
                                }
                                // Each callback counts once, successful or not, so the last
                                // callback to arrive finishes the flow; with 3 images the third
                                // callback, whichever image it is for, does the save and jump.
                                count++
                                if (count == imageList.size){
                                    // After every download has reported, the paths are written
                                    // into the item, which is marked as stored locally, saved, and
                                    // then opened.
                                    LoadingDialog.cancelDialogForLoading()
                                    // imgUrl is rebuilt from imageUrls by listToString, so the two
                                    // fields agree after saving.
                                    itemData.imageUrls = imgUrls.toList() as List<String>
                                    itemData.imgUrl = listToString(itemData.imageUrls)
                                    itemData.isSaveLocal = true
                                    ObjectBox.save(FileEntity::class.java, itemData)
                                    itemJump(itemData)
                                }
                            }
                        })
                }
            }
        }else{
            itemJump(itemData)
        }
    }

    /**
     * 条转逻辑
     */
    internal fun itemJump(itemData : FileEntity){
        // targetData is filled with the fields common to most destinations; branches that need
        // more add them or build their own object.
        val targetData = IntentData()
        targetData.fromId = itemData.id
        targetData.imageUrls = itemData.imageUrls
        targetData.eventType = itemData.actionType
        targetData.name = itemData.fileName
        targetData.content = itemData.content
        targetData.secondEventType = itemData.secondActionType
        // actionType selects the destination; values 0 to 5 have fixed targets, and any other
        // value falls back on the number of images.
        when(itemData.actionType){
            0 -> DisplayActivity.start(mContext, targetData)//图文识别进入详情
            2 -> {//证件照进入详情
                var certificate = CertificateEntity().apply {
                    id = itemData.id
                    eventType = itemData.actionType
                    imageUrl = itemData.imageUrls
                    waterMark = itemData.watermark
                    name = itemData.fileName
                    secondEventType = itemData.secondActionType
                }
                CertificateDisplayActivity.start(mContext, certificate)
            }
            1 -> {//图文识别进入列表
                MultiPictureActivity.start(mContext, itemData)
            }
            // Types 4 and 5 build a separate IntentData that carries officeUrl and leaves out
            // content and secondEventType.
            4, 5 -> {//文档转换进入列表
                val officeData = IntentData()
                officeData.fromId = itemData.id
                officeData.imageUrls = itemData.imageUrls
                officeData.eventType = itemData.actionType
                officeData.officeUrl = itemData.officeUrl
                officeData.name = itemData.fileName
                OfficeActivity.start(mContext, officeData)
            }
            3 -> {//识图翻译
                targetData.targetContent = itemData.targetContent
                targetData.languageType = itemData.language
                targetData.targetLanguage = itemData.targetLanguage
                TranslateActivity.start(mContext, targetData)
            }
            else -> {
                // In the fallback, a row with 2 or more images opens the list screen, while one
                // with 1 or 0 images opens the single detail screen.
                if (itemData.imageUrls.size > 1){//一张以上进入列表
                    MultiPictureActivity.start(mContext, itemData)
                }else{
                    DisplayActivity.start(mContext, targetData)//一张进入详情
                }
            }
        }
    }

    /**
     * Holds the list being searched in a static field so start can pass it without putting it into
     * the Intent.
     */
    companion object {
        /**
         * Reading this before start has run throws UninitializedPropertyAccessException, so the
         * screen must only be opened through start.
         */
        lateinit var fileEntity: ArrayList<FileEntity>
        /**
         * Stores a reference to data, not a copy, so the caller's list and this screen share every
         * later add, remove and clear.
         */
        fun start(context: Context, data: ArrayList<FileEntity>) {
            fileEntity = data
            val starter = Intent(context, FileSearchActivity::class.java)
            context.startActivity(starter)
        }
    }
}
