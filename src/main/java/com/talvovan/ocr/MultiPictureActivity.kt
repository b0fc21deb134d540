/*
 * Shows the pages of one stored multi-page document as a two-column grid. From there the user can
 * add camera pages, pick pages to delete, combine them into a long image, share them or rename the
 * document, and each change is written back to storage. The document comes in through the
 * companion's static `file`, which every start function sets before launching; initView and
 * initData read it during onCreate. In edit mode, selectEntitys mirrors each page's isSelected
 * flag, and updateStatus turns the bottom buttons on or off by selection count. saveData rebuilds
 * the URL string, syncs HttpImage records by requestId, saves the entity and passes it to
 * CloudManager.
 */
package com.talvovan.ocr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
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
import com.talvovan.ocr.abs.OnMultiClickListener
import com.talvovan.ocr.adapter.FileMutilAdapter
import com.talvovan.ocr.base.RootBaseActivity
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.mvp.persenter.MutilPicturePresenter
import com.talvovan.ocr.mvp.view.MultiPictureView
import com.talvovan.ocr.utils.CloudManager
import com.talvovan.ocr.utils.spm.spmOnClick
import com.talvovan.ocr.utils.spm.spmOnCustomEvent
import com.talvovan.ocr.weight.TitleBar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class MultiPictureActivity : RootBaseActivity(), MultiPictureView {

    /**
     * Resolved on first access, so it must not be read before setContentView in onCreate.
     */
    val titleBar by lazy { findViewById<TitleBar>(R.id.titleBar) }
    private val tvAdd by lazy { findViewById<TextView>(R.id.tv_add) }
    private var mPresenter: MutilPicturePresenter? = null
    /**
     * These request codes tell results apart in onActivityResult; the crop code is checked there
     * outside the branch that needs non-null data.
     */
    val REQUEST_CODE_CAMERA = 5000
    val REQUEST_CODE_COMBINE_IMAGE: Int = 5001
    val REQUEST_CODE_CROP_IMAGE: Int = 5002
    /**
     * Working page list built in initData from the document's non-deleted HttpImage entries; the
     * click handlers and saveData all read it after onCreate has filled it.
     */
    lateinit var fileEntitys: ArrayList<FileEntity>
    var isEdit = false
    var isSelectedAll = false //是否全选
    /**
     * Pages currently selected, kept in step with each entity's isSelected flag by item clicks,
     * select-all, delete and every reset path.
     */
    val selectEntitys = ArrayList<FileEntity>() //选中集合
    /**
     * Its data list is cleared and refilled from fileEntitys after every change rather than edited
     * in place.
     */
    var adapter = FileMutilAdapter(0)
    lateinit var recyclerView: RecyclerView
    lateinit var tvCombineImage: TextView
    lateinit var tvShare: TextView
    lateinit var llEdit: LinearLayout
    /**
     * Read from the intent in initView; when true, leaving the screen outside edit mode starts
     * another activity by class name instead of finishing.
     */
    var isCreate = false
    /**
     * Set only through trashStart; in that case the edit bar is hidden and there are no rename or
     * item-click handlers.
     */
    private var fromTrash: Boolean = false

    /**
     * Runs on the main thread. For KEY_CLOUDED whose data equals the current document's requestId,
     * it swaps `file` for the freshly queried row, so later saves work on the stored copy; a
     * missing row leaves `file` unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(event: EventMessage<String>) {
        when (event.code) {
            EventKey.KEY_CLOUDED -> {
                if (event.data as String == file.requestId) {
                    val fileEntity = ObjectBox.queryByRequestId(FileEntity::class.java, event.data as String)
                    if (fileEntity != null) {
                        file = fileEntity
                    }
                }
            }
        }
    }

    companion object {

        private const val KEY_FLAG = "key_flag"

        /**
         * Static holder for the document on screen, shared by every instance; each start function
         * overwrites it before startActivity.
         */
        lateinit var file: FileEntity

        /**
         * Same launch as the two-argument form but also passes isCreate, which changes what goBack
         * does outside edit mode.
         */
        fun start(context: Context, data: FileEntity, isCreate: Boolean) {
            file = data
            val intent = Intent(context, MultiPictureActivity::class.java)
            intent.putExtra("isCreate", isCreate)
            context.startActivity(intent)
        }

        /**
         * No extras, so isCreate and the trash flag both read as false.
         */
        fun start(context: Context, data: FileEntity) {
            file = data
            val intent = Intent(context, MultiPictureActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Passes KEY_FLAG as true, which opens the document in the read-only trash layout.
         */
        fun trashStart(context: Context, data: FileEntity) {
            file = data
            val intent = Intent(context, MultiPictureActivity::class.java)
            intent.putExtra(KEY_FLAG, true)
            context.startActivity(intent)
        }

    }

    /**
     * The layout must be set before initView, because the lazy views and findViewById calls depend
     * on it; initView must run before initData, which checks fromTrash.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_picture)
        mPresenter = MutilPicturePresenter(this, this)
        initView()
        initData()
    }

    fun initView() {
        recyclerView = findViewById(R.id.recyclerView)
        tvCombineImage = findViewById(R.id.tv_combine)
        tvShare = findViewById(R.id.tv_share)
        llEdit = findViewById(R.id.ll_edit)
        titleBar.setTitle(file.fileName)
        // Both flags are read here, before the listener setup below and before initData, since
        // both branch on them.
        isCreate = intent.getBooleanExtra("isCreate", false)
        fromTrash = intent.getBooleanExtra(KEY_FLAG, false)

        //返回
        titleBar.setBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick() {
                spmOnClick("wendang_page_click_bianji_quxiaocaozuo_3")
                // The trash layout has no edit mode, so the title back button just finishes and
                // skips goBack's isCloud reset.
                if (fromTrash) {
                    finish()
                } else {
                    goBack()
                }
            }
        })

        // 编辑
        titleBar.setRightImageClickListener(object : TitleBar.OnClickListener {
            override fun onClick() {
                // Edit mode turns tvAdd into the delete button; tag 1 sends its click to the
                // delete dialog, and it stays disabled until updateStatus sees a selection.
                isEdit = true
                tvAdd.text = "删除"
                val drawableLeft = ContextCompat.getDrawable(this@MultiPictureActivity, R.drawable.ic_delete)
                drawableLeft?.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
                tvAdd.setCompoundDrawablesWithIntrinsicBounds(null, drawableLeft, null, null)
                notClickable(tvAdd)
                tvAdd.tag = 1
                titleBar.setRightViewGone(false)
                titleBar.setRightImageVisibility(false)
                adapter.setActionType(1)
            }
        })

        //全选
        titleBar.rightView.text = "全选"
        titleBar.setRightTextViewListener(object : TitleBar.OnClickListener {
            override fun onClick() {
                // Toggles between selecting every page and none; with 3 pages, selecting all calls
                // updateStatus(3), which enables delete, combine and share.
                if (!isSelectedAll) {
                    spmOnClick("wendang_page_click_bianji_quanxuan_3")
                    titleBar.rightView.text = "取消全选"
                    isSelectedAll = true
                    for (i in 0 until fileEntitys.size) {
                        fileEntitys[i].isSelected = true
                    }
                    selectEntitys.clear()
                    selectEntitys.addAll(fileEntitys)
                    updateStatus(fileEntitys.size)
                } else {
                    titleBar.rightView.text = "全选"
                    spmOnClick("wendang_page_click_bianji_quxiaoquanxuan_3")
                    isSelectedAll = false
                    for (i in 0 until fileEntitys.size) {
                        fileEntitys[i].isSelected = false
                    }
                    selectEntitys.clear()
                    updateStatus(0)
                }
                // The adapter is refilled from fileEntitys so every row redraws with the flags
                // just set.
                adapter.data.clear()
                adapter.setSelectedList(selectEntitys)
                adapter.addData(fileEntitys)
                adapter.notifyDataSetChanged()
            }
        })

        // Tag 0 marks add mode; the click handler checks the tag to decide between camera and
        // delete.
        tvAdd.tag = 0
        tvAdd.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                if (v?.tag == 0) {
                    // Camera capture is offered only while there are fewer than 20 pages; at 20 a
                    // toast is shown instead.
                    if (fileEntitys.size < 20) {
                        CameraActivity.start(this@MultiPictureActivity, 3, REQUEST_CODE_CAMERA)
                    } else {
                        showToast("超出多张拍摄上限")
                    }
                } else {
                    spmOnClick("wendang_page_click_bianji_shanchu_3")
                    showDeleteDialog()
                }
            }
        })

        //合成长图
        tvCombineImage.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Combining needs 2 to 10 selected pages: 1 page shows the at-least-two toast and
                // 11 shows the limit toast, with nothing launched.
                if (selectEntitys.size < 2) {
                    showShortToast("至少两张")
                    return
                }
                if (selectEntitys.size > 10) {
                    showShortToast("合成长图最多支持选择10张数图片")
                    return
                }
                CombineImageActivity.start(this@MultiPictureActivity, selectEntitys, REQUEST_CODE_COMBINE_IMAGE)
            }
        })

        tvShare.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Collects the image URL of each selected page in the order they were selected.
                var selectImageUrls = ArrayList<String>()
                for (i in 0 until selectEntitys.size) {
                    selectImageUrls.add(selectEntitys[i].imgUrl)
                }
                if (selectImageUrls.size >= 1) {
                    ShareFileUtils.shareImage(this@MultiPictureActivity, selectImageUrls)
                } else {
                    showShortToast("至少1张")
                }
            }
        })

        // isEdit is still false here during onCreate, so the first branch is the one that runs.
        if (!isEdit) {
            titleBar.setRightViewGone(true)
            titleBar.setRightImageVisibility(true)
        } else {
            titleBar.setRightViewGone(false)
            titleBar.setRightImageVisibility(false)
        }
        // Combine and share stay disabled until a selection exists.
        notClickable(tvCombineImage)
        notClickable(tvShare)

        // Trash mode hides the edit bar and registers no rename handler on the title.
        if (fromTrash) { //从回收站界面打开
            llEdit.visibility = View.GONE
            titleBar.setRightViewGone(true)
            titleBar.setRightImageVisibility(false)
        } else {

            // Tapping the title opens a rename dialog built with CommonDialogBuilder.
            titleBar.setTitleListener(object : TitleBar.OnClickListener {
                override fun onClick() {
                    spmOnCustomEvent("wendang_page_custom_wjjcmm_3")
                    CommonDialogBuilder(this@MultiPictureActivity)
                        .withType("5")
                        .withTitle("重命名")
                        .withTitleBlod(true)
                        .withTitleColor(resources.getColor(R.color.color_19191A))
                        .withTitleSize(17F)
                        .withCancleColor(resources.getColor(R.color.color_313233))
                        .withCancleSize(17F)
                        .withNegative("取消") { view, dialog ->
                            dialog.dismiss()
                            spmOnClick("wendang_page_click_wjjcmm_quxiao_3")
                        }
                        .withInputHint("请输入名称")
                        .withInpputSize(16F)
                        .withInputColor(resources.getColor(R.color.color_292F33))
                        .withInputHintColor(resources.getColor(R.color.color_C4C7CC))
                        .withInputBgColor(resources.getColor(R.color.color_F2F3F5))
                        .withInputClick { v, event ->
                            if (event?.action == MotionEvent.ACTION_DOWN) {
                                spmOnClick("wendang_page_click_wjjcmm_shurukuang_3")
                            }
                            false
                        }
                        .withConfirmColor(resources.getColor(R.color.color_18191A))
                        .withConfirmSize(17F)
                        .withConfirmBlod(true)
                        .withPositive("确定") { view, dialog, data ->
                            spmOnClick("wendang_page_click_wjjcmm_queren_3")
                            // A null or empty input shows a toast and leaves the dialog open;
                            // otherwise the title, the stored name and the whole document are
                            // updated through saveData.
                            var newName = ""
                            if (data != null) {
                                newName = data as String
                            }
                            if (EmptyUtil.isEmpty(newName)) {
                                showToast("名称不能为空")
                            } else {
                                titleBar.setTitle(newName)
                                file.fileName = newName
                                saveData()
                                dialog.dismiss()
                            }
                        }
                        .show()
                }
            })

        }
    }


    /**
     * Full opacity plus isClickable is the enabled look; notClickable dims to half opacity as the
     * disabled cue.
     */
    private fun canClick(view: View) {
        view.alpha = 1F
        view.isClickable = true
    }

    private fun notClickable(view: View) {
        view.alpha = 0.5f
        view.isClickable = false
    }

    /**
     * Back has two levels. In edit mode it only leaves edit mode, clearing every selection flag
     * and restoring the add button. Outside edit mode it leaves the screen.
     */
    private fun goBack() {
        if (isEdit) {
            isEdit = false
            titleBar.setRightViewGone(true)
            titleBar.setRightImageVisibility(true)
            for (i in 0 until fileEntitys.size) {
                fileEntitys[i].isSelected = false
            }
            selectEntitys.clear()
            isSelectedAll = false
            titleBar.rightView.text = "全选"
            adapter.setActionType(0)
            val drawableLeft = ContextCompat.getDrawable(this@MultiPictureActivity, R.drawable.ic_add)
            drawableLeft?.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
            tvAdd.setCompoundDrawablesWithIntrinsicBounds(null, drawableLeft, null, null)
            canClick(tvAdd)
            tvAdd.tag = 0
            tvAdd.text = "添加"
            notClickable(tvCombineImage)
            notClickable(tvShare)
        } else {
            // For a newly created document it starts an activity by explicit component name rather
            // than finishing this one.
            if (isCreate) {
                var intent = Intent()
                intent.setClassName("com.talvovan.superocr", "com.talvovan.superocr.MainActivity")
                startActivity(intent)
            } else {
                // Reloads the stored row by requestId and saves it with isCloud 0 before
                // finishing, so the change goes to the stored copy even if `file` is a different
                // object.
                val uploadFlag: FileEntity? = ObjectBox.queryByRequestId(FileEntity::class.java, file.requestId)
                if (uploadFlag != null) {
                    uploadFlag.isCloud = 0
                    ObjectBox.save(FileEntity::class.java, uploadFlag)
                }
                finish()
            }
        }
    }

    /**
     * Turns each HttpImage not marked isDelete into a page entity that carries its path and
     * requestId; a null httpImage list gives an empty grid. The grid has 2 columns with 6dp
     * spacing.
     */
    fun initData() {
        titleBar.setTitle(file.fileName)
            .setTextColor(resources.getColor(R.color.color_626466))
        fileEntitys = ArrayList()
        if (file.httpImage != null) {
            for (i in 0 until file.httpImage!!.size) {
                if (!file.httpImage!![i].isDelete) {
                    fileEntitys.add(FileEntity.createMutli(file.httpImage!![i].filePath, file.httpImage!![i].requestId))
                }
            }
        }
        adapter.addData(fileEntitys)
        val layoutManager = GridLayoutManager(this, 2)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(GridSpaceItemDecoration(dip2px(this, 6F).toInt(), 2))
        recyclerView.adapter = adapter

        if (!fromTrash) {
            // Item clicks are wired only outside trash mode.
            adapter.setOnItemChildClickListener { baseQuickAdapter, view, position ->
                if (isEdit) {
                    // The click event is recorded only when a page goes from unselected to
                    // selected.
                    if (!adapter.data[position].isSelected) {
                        spmOnClick("wendang_page_click_bianji_gouxuan_3")
                    }
                    //点击
                    adapter.data[position].isSelected = !adapter.data[position].isSelected
                    // The contains checks keep selectEntitys free of duplicates while following
                    // the toggled flag.
                    if (adapter.data[position].isSelected) {
                        if (!selectEntitys.contains(adapter.data[position])) {
                            selectEntitys.add(adapter.data[position])
                        }
                    } else {
                        if (selectEntitys.contains(adapter.data[position])) {
                            selectEntitys.remove(adapter.data[position])
                        }
                    }
                    adapter.notifyItemChanged(position)
                    adapter.setSelectedList(selectEntitys)
                    // After each toggle all items are rescanned: with 3 items and 2 selected,
                    // hasUnselected is true and selectSize is 2, so select-all turns off and
                    // updateStatus(2) runs.
                    var hasUnselected = false
                    var selectSize = 0
                    for (i in 0 until adapter.data.size) {
                        if (!adapter.data[i].isSelected) {
                            hasUnselected = true
                        } else {
                            selectSize++
                        }
                    }
                    if (hasUnselected) {
                        isSelectedAll = false
                        titleBar.setRightText("全选")
                    } else {
                        isSelectedAll = true
                        titleBar.setRightText("取消")
                    }
                    updateStatus(selectSize)
                } else {

                    // Outside edit mode a tap opens the crop screen for that single page. It
                    // indexes fileEntitys by adapter position, which relies on the adapter data
                    // matching fileEntitys order.
                    val fileEntity = fileEntitys.get(position)
                    val imageUrls = ArrayList<String>()
                    imageUrls.add(fileEntity.imgUrl)
                    val intentData = IntentData().apply {
                        this.imageUrls = imageUrls
                        this.fromId = file.id
                        this.fromType = 2
                        this.eventType = 1
                        this.secondEventType = 1
                    }
                    CropActivity.start(this@MultiPictureActivity, intentData, 12, REQUEST_CODE_CROP_IMAGE)
                }
            }
        }
    }

    /**
     * 0 selected disables delete, combine and share; 1 enables delete and share; 2 or more enables
     * all three, matching combine's minimum of two.
     */
    private fun updateStatus(size: Int) {
        when (size) {
            0 -> {
                notClickable(tvAdd)
                notClickable(tvCombineImage)
                notClickable(tvShare)
            }
            1 -> {
                canClick(tvAdd)
                notClickable(tvCombineImage)
                canClick(tvShare)
            }
            else -> {
                canClick(tvAdd)
                canClick(tvCombineImage)
                canClick(tvShare)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and combine results are used only when they carry data and RESULT_OK.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                val path = data.getStringExtra("url")
                // An empty path is ignored. A camera image joins the list, and createMutli gives it a
                // new requestId in place of the empty one.
                if (path!!.isNotEmpty()) {
                    fileEntitys.add(FileEntity.createMutli(path, ""))

                    adapter.data.clear()
                    adapter.addData(fileEntitys)
                    adapter.notifyDataSetChanged()

                    // isCloud is cleared before saveData, which then hands the document to
                    // autoCloudOne.
                    file.isCloud = 0
                    saveData()
                }
            } else if (requestCode == REQUEST_CODE_COMBINE_IMAGE) {
                val path = data.getStringExtra("url")
                // The combined image is appended as a new page. After that, edit mode is fully
                // reset, the same way goBack does it, and the document is saved.
                fileEntitys.add(FileEntity.createMutli(path!!, ""))
                for (i in 0 until fileEntitys.size) {
                    fileEntitys[i].isSelected = false
                }
                adapter.data.clear()
                adapter.addData(fileEntitys)
                adapter.setActionType(0)
                selectEntitys.clear()
                adapter.notifyDataSetChanged()
                saveData()
                isEdit = false
                isSelectedAll = false
                titleBar.rightView.text = "全选"
                titleBar.setRightViewGone(true)
                titleBar.setRightImageVisibility(true)
                val drawableLeft = ContextCompat.getDrawable(this@MultiPictureActivity, R.drawable.ic_add)
                drawableLeft?.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
                tvAdd.setCompoundDrawablesWithIntrinsicBounds(null, drawableLeft, null, null)
                canClick(tvAdd)
                tvAdd.text = "添加"
                tvAdd.tag = 0
                notClickable(tvCombineImage)
                notClickable(tvShare)
            }
        }
        // Checked apart from the data branch, so an OK crop result refreshes the grid even without
        // data; it only redisplays fileEntitys and saves nothing here.
        if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == RESULT_OK) {
            adapter.data.clear()
            adapter.addData(fileEntitys)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Joins page URLs with ';' (pages a and b give "a;b"), then splits again and drops empty
     * pieces into imageUrls; with no pages, imgUrl is "" and imageUrls ends up empty.
     */
    fun saveData() {
        var sbu = StringBuffer()
        for (i in 0 until fileEntitys.size) {
            if (i == fileEntitys.size - 1) {
                sbu.append(fileEntitys[i].imgUrl)
            } else {
                sbu.append(fileEntitys[i].imgUrl).append(";")
            }
        }
        file.imgUrl = sbu.toString()
        var oldUrls = file.imgUrl.split(";").toMutableList()
        var iterator = oldUrls.iterator()
        while (iterator.hasNext()) {
            var url = iterator.next()
            if (EmptyUtil.isEmpty(url)) {
                iterator.remove()
            }
        }
        file.imageUrls = oldUrls

        // Pages are matched to HttpImage records by requestId. A matched record whose path changed
        // gets the new path and time, and imageId 0 and an empty imagePath, and is saved. Each
        // page with no match gets a new record, saved and appended only after the loop so the
        // inner scan never sees it.
        if (file.httpImage != null) {
            var addList = ArrayList<HttpImage>()
            for (i in 0 until fileEntitys.size) {
                var exist = false
                for (j in 0 until file.httpImage!!.size) {
                    if (fileEntitys[i].requestId == file.httpImage!![j].requestId) {
                        //已经存在的是否修改处理
                        if (file.httpImage!![j].filePath != fileEntitys[i].imgUrl) {
                            file.httpImage!![j].filePath = fileEntitys[i].imgUrl
                            file.httpImage!![j].updateTime = fileEntitys[i].updateDate
                            file.httpImage!![j].imageId = 0
                            file.httpImage!![j].imagePath = ""

                            ObjectBox.save(HttpImage::class.java, file.httpImage!![j])
                        }
                        exist = true
                    }
                }
                if (!exist) {
                    //新创建的
                    val createImage = HttpImage.create(fileEntitys[i].imgUrl, fileEntitys[i].requestId)
                    ObjectBox.save(HttpImage::class.java, createImage)
                    addList.add(createImage)
                }
            }
            file.httpImage!!.addAll(addList)
        }

        // count always equals the number of pages shown, including after deletions.
        file.count = fileEntitys.size
        file.updateDate = System.currentTimeMillis()

        // With no pages left, the stored image id and path are cleared too.
        if (EmptyUtil.isEmpty(file.imgUrl)) {
            file.httpImageId = 0
            file.httpImagePath = ""
        }
        // Saves the document first, then passes it to CloudManager.autoCloudOne.
        ObjectBox.save(FileEntity::class.java, file)
        CloudManager.autoCloudOne(this, file)
    }

    /**
     * Confirms deleting the selected pages; on confirm, their HttpImage records are marked deleted
     * and the document is saved.
     */
    private fun showDeleteDialog() {
        spmOnCustomEvent("wendang_page_custom_scwjjtc_3")
        CommonDialogBuilder(this)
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
                spmOnClick("wendang_page_click_scwjjtc_quxiao_3")
                dialog.dismiss()
            }
            .withConfirmColor(resources.getColor(R.color.color_18191A))
            .withConfirmSize(17F)
            .withConfirmBlod(true)
            .withPositive("确定") { view, dialog ->
                spmOnClick("wendang_page_click_scwjjtc_queding_3")
                //内部删除数据库
                val filter = fileEntitys
                var removeFiles = ArrayList<FileEntity>()
                for (i in 0 until filter.size) {
                    if (filter[i].isSelected) {
                        removeFiles.add(filter[i])
                        if (file.httpImage != null) {
                            for (m in 0 until file.httpImage!!.size) {
                                // HttpImage records are matched by filePath and only flagged
                                // isDelete, not removed, so initData skips them on the next open
                                // while they stay in httpImage.
                                if (filter[i].imgUrl == file.httpImage!![m].filePath) {
                                    file.httpImage!![m].isDelete = true
                                    file.httpImage!![m].updateTime = System.currentTimeMillis()
                                    ObjectBox.save(HttpImage::class.java, file.httpImage!![m])
                                }
                            }
                        }
                    }
                }
                fileEntitys.removeAll(removeFiles)
                selectEntitys.clear()
                // All three buttons are disabled because the selection is now empty, though edit
                // mode itself stays on.
                updateStatus(0)
                adapter.data.clear()
                adapter.addData(filter)
                adapter.notifyDataSetChanged()
                file.isCloud = 0
                saveData()
                dialog.dismiss()
            }.show()
    }


    /**
     * A back-key press goes through goBack and is consumed, so in edit mode the first press only
     * leaves edit mode.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


}
