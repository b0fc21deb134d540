/*
 * Shows the pictures of one saved FileEntity in a two-column grid. The user can rename the record,
 * add pictures from the camera and crop a picture. In edit mode the user selects pictures to
 * delete, share or combine into one long image. fileEntitys is the source list, and after adds,
 * combines and crop results adapter.data is rebuilt from it. isEdit and tvAdd.tag switch the
 * screen between add and delete modes. saveData joins the picture URLs and stores the record
 * through ObjectBox after each rename, add, combine and delete. initData reads file and
 * recyclerView, which initView sets, so initView has to run first.
 */
package com.talvovan.superocr.home.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.network.utils.ToastUtils
import com.talvovan.ocr.CropActivity
import com.talvovan.ocr.NewCameraActivity
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.utils.showToast
import com.talvovan.ocr.weight.ActionDialog
import com.talvovan.ocr.weight.TipsDialog
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.home.adapter.FileMultiAdapter
import com.talvovan.superocr.home.presenter.MutilPicturePresenter
import com.talvovan.superocr.utils.ShareFileUtils
import com.talvovan.superocr.widget.TitleBar
import java.io.Serializable

class MultiPictureActivity : BaseAppActivity<MultiPictureActivity, MutilPicturePresenter>() {
    /**
     * FROM_MULTI is passed to NewCameraActivity. The three request codes tell camera, combine and
     * crop results apart in onActivityResult.
     */
    val FROM_MULTI = "multi"
    val REQUEST_CODE_CAMERA = 5000
    val REQUEST_CODE_COMBINE_IMAGE = 5001
    val REQUEST_CODE_CROP_IMAGE = 5002
    /**
     * The record being shown. It is read from the "file" extra in initView, renamed from the title
     * dialog, and rewritten and stored by saveData.
     */
    lateinit var file: FileEntity
    /**
     * Holds one entry per non-empty picture URL. It is created in initData, and adapter.data is
     * cleared and refilled from it after camera, combine and crop results.
     */
    lateinit var fileEntitys: ArrayList<FileEntity>
    val titleBar by lazy {
        findViewById<TitleBar>(R.id.titleBar)
    }

    private val tvAdd by lazy {
        findViewById<TextView>(R.id.tv_add)
    }
    /**
     * True while the grid is in selection mode. The right title image sets it, and goBack or a
     * combine result clears it. Item taps and the back key branch on it.
     */
    var isEdit = false
    /**
     * True only when every item is selected. It decides which of the two labels the right title
     * text shows.
     */
    var isSelectedAll = false
    lateinit var recyclerView: RecyclerView
    lateinit var tvCombineImage: TextView
    lateinit var tvShare: TextView
    var adapter = FileMultiAdapter(this)
    override fun createPresenter(): MutilPicturePresenter {
        return MutilPicturePresenter()
    }

    override fun initView() {
        recyclerView = findViewById(R.id.recyclerView)
        tvCombineImage = findViewById(R.id.tv_combine)
        tvShare = findViewById(R.id.tv_share)
        // The cast throws if the extra is missing or is not a FileEntity.
        file = intent.getSerializableExtra("file") as FileEntity
        titleBar.setTitleText(file.fileName).setTextColor(resources.getColor(R.color.color_626466))

        // Tapping the title opens a rename dialog. Non-null content renames both the title and the
        // record and saves at once. Null content only dismisses the dialog.
        titleBar.titleTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActionDialog(this@MultiPictureActivity).
                        setPositiveButton(object : ActionDialog.OnClickListener {
                            override fun onClick(dialog: Dialog, content: String?) {
                                if (null != content) {
                                    titleBar.setTitleText(content)
                                    file.fileName = content
                                    saveData()
                                }
                                dialog.dismiss()
                            }
                        }).show()
            }
        })

        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                goBack()
            }

        })
        // Enters edit mode. tvAdd becomes the delete button (tag 1) with the delete icon, and the
        // select-all text replaces the right image. The adapter switches to action type 1.
        titleBar.setRightImageClickListener(object : TitleBar.OnClickListener{
            override fun onClick(view: View) {
                isEdit = true
                tvAdd.setText("删除")
                var superOcr = ContextCompat.getDrawable(this@MultiPictureActivity, R.drawable.ic_delete)
                superOcr?.setBounds(0, 0, superOcr.getMinimumWidth(), superOcr.getMinimumHeight())
                tvAdd.setCompoundDrawablesWithIntrinsicBounds(null, superOcr, null, null)
                // Delete stays disabled until an item is selected. Item taps and select-all then
                // enable it through updateStatus.
                notClickable(tvAdd)
                tvAdd.tag = 1
                titleBar.setRightTextVisibility(true)
                titleBar.setRightImageVisibility(false)
                adapter.setActionType(1)
            }

        })
        titleBar.setRightText("全选")
        titleBar.setRightTextOnClickListener(object :TitleBar.OnClickListener{
            override fun onClick(view: View) {
                // Toggles between selecting every item and clearing every item. With 5 items,
                // selecting all calls updateStatus(5) and enables delete, combine and share.
                // Clearing calls updateStatus(0) and disables all three.
                if (!isSelectedAll){
                    titleBar.setRightText("取消")
                    isSelectedAll = true
                    for (i in adapter.data.indices){
                        adapter.data[i].isSelected = true
                    }
                    updateStatus(adapter.data.size)
                }else{
                    titleBar.setRightText("全选")
                    isSelectedAll = false
                    for (i in adapter.data.indices){
                        adapter.data[i].isSelected = false
                    }
                    updateStatus(0)
                }
                adapter.notifyDataSetChanged()
            }

        })

        // tag 0: add a picture, tag 1: delete the selected ones
        tvAdd.tag = 0
        tvAdd.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Tag 0 means add. With 19 entries the camera still opens; at 20 or more a toast
                // is shown instead.
                if (v?.tag == 0) {
                    if (fileEntitys.size < 20) {
                        NewCameraActivity.start(this@MultiPictureActivity, FROM_MULTI, REQUEST_CODE_CAMERA)
                    } else {
                        showToast("超出多张拍摄上限")
                    }
                } else {
                  showDeleteDialog()
                }

            }
        })
        tvCombineImage.setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                // Collects the selected entities in grid order to pass to CombineImageActivity.
                var urls  = ArrayList<FileEntity>()
                for (i in adapter.data.indices){
                    if (adapter.data[i].isSelected){
                        urls.add(adapter.data[i])
                    }
                }
                // Only 2 to 10 selected pictures go through. For example, 1 or 11 selected shows a
                // toast and returns.
                if (urls.size < 2) {
                    ToastUtils.showShortToast("至少两张")
                    return
                }
                if (urls.size > 10) {
                    ToastUtils.showShortToast("合成长图最多支持选择10张数图片")
                    return
                }
                intent = Intent(this@MultiPictureActivity, CombineImageActivity::class.java)
                intent.putExtra("data", urls as Serializable)
                startActivityForResult(intent, REQUEST_CODE_COMBINE_IMAGE)
            }

        })
        tvShare.setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                // Collects the URLs of the selected items in grid order. Sharing needs at least
                // one.
                var urls  =ArrayList<String>()
                for (i in adapter.data.indices){
                    if (adapter.data[i].isSelected){
                        urls.add(adapter.data[i].imgUrl!!)
                    }
                }
                if (urls.size >= 1) {
                    ShareFileUtils.shareFile(this@MultiPictureActivity, urls)
                } else {
                    ToastUtils.showShortToast("至少1张")
                }
            }

        })
        // Makes the title bar match the current mode: the select-all text in edit mode, the right
        // image otherwise.
        if (!isEdit) {
            titleBar.setRightTextVisibility(false)
            titleBar.setRightImageVisibility(true)
        } else {
            titleBar.setRightTextVisibility(true)
            titleBar.setRightImageVisibility(false)
        }
        // Runs after the click listeners are set, because setOnClickListener makes a view
        // clickable again. Combine and share start dimmed and disabled until items are selected.
        notClickable(tvCombineImage)
        notClickable(tvShare)
    }

    /**
     * Enables a view and restores full alpha. notClickable below dims it to half alpha and turns
     * clicks off.
     */
    private fun canClick(view:View) {
        view.alpha =1.0f
        view.isClickable = true
    }

    private  fun notClickable(view:View) {
        view.alpha =0.5f
        view.isClickable = false
    }

    /**
     * In edit mode, back leaves selection mode instead of closing the screen. It clears selection
     * flags and resets the title bar. It also restores tvAdd as the add button (tag 0) and
     * disables combine and share. Outside edit mode it finishes the activity.
     */
    private fun goBack() {
        if (isEdit) {

            isEdit = false
            isSelectedAll = false
            titleBar.setRightText("全选")
            titleBar.setRightTextVisibility(false)
            titleBar.setRightImageVisibility(true)
            for (i in fileEntitys.indices) {
                fileEntitys[i].isSelected = false
            }
            adapter.setActionType(0)
            val drawable = ContextCompat.getDrawable(this, R.drawable.ic_add)
            drawable?.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            tvAdd.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
            canClick(tvAdd)
            tvAdd.tag = 0
            tvAdd.setText("添加")
            notClickable(tvCombineImage)
            notClickable(tvShare)
        } else {
            finish()
        }
    }


    /**
     * Builds fileEntitys from file.imageUrls and skips empty strings. For example, ["a", "", "b"]
     * gives two entries.
     */
    override fun initData() {
        fileEntitys = ArrayList()
        file.imageUrls?.let {
            for (i in it.indices){
                if (it[i].length>0){
                    fileEntitys.add(FileEntity(it[i],"",1,0))
                }
            }
        }

        adapter.addData(fileEntitys)
        // Two columns per row.
        val gridLayoutManager = GridLayoutManager(this, 2)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = adapter
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // In edit mode a tap flips that item's selection, then counts selected items
                // across the whole list. For example, with 3 items where the first two are
                // selected, tapping the third leaves no item unselected. isSelectedAll becomes
                // true, the label switches, and updateStatus(3) enables every action.
                if (isEdit) {
                    // The title text and isSelectedAll follow whether any item is unselected.
                    this@MultiPictureActivity.adapter.data[position].isSelected = !this@MultiPictureActivity.adapter.data[position].isSelected
                    this@MultiPictureActivity.adapter.notifyItemChanged(position)
                    var selectedCount = 0
                    var hasUnselected = false
                    for (i in this@MultiPictureActivity.adapter.data.indices) {
                        if (!this@MultiPictureActivity.adapter.data[i].isSelected) {
                            hasUnselected = true
                        }else{
                            selectedCount++
                        }
                    }
                    if (hasUnselected){
                        isSelectedAll = false
                        titleBar.setRightText("全选")
                    }else{
                        isSelectedAll = true
                        titleBar.setRightText("取消")
                    }

                    updateStatus(selectedCount)

                } else {
                    // Outside edit mode, a tap opens CropActivity for that picture's URL, or an
                    // empty string if the URL is null. The result returns under
                    // REQUEST_CODE_CROP_IMAGE.
                    var fileEntity = fileEntitys[position]
                    var intentData = IntentData()
                    val url = arrayListOf<String>()
                    url.add(fileEntity.imgUrl?:"")
                    intentData.imageUrls = url
                    intentData.fromType = 2
                    intentData.scanType = 1
                    intentData.textType = 0
                    CropActivity.start(this@MultiPictureActivity, intentData, REQUEST_CODE_CROP_IMAGE)

                }
            }
        })

    }

    /**
     * Maps the selected count to button states. 0 disables delete, combine and share. 1 enables
     * delete and share but not combine, which needs two. 2 or more enables all three.
     */
    private fun updateStatus(i: Int) {
        when(i){
            0->{
                notClickable(tvAdd)
                notClickable(tvCombineImage)
                notClickable(tvShare)
            }
            1->{
                canClick(tvAdd)
                notClickable(tvCombineImage)
                canClick(tvShare)
            }else->{
                canClick(tvAdd)
                canClick(tvCombineImage)
                canClick(tvShare)
            }

        }


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and combine results are handled only when data is present and the result is
        // RESULT_OK.
        data?.let {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_CODE_CAMERA) {
                    // An empty URL is ignored. Otherwise the new picture is appended at the end,
                    // the grid is rebuilt from fileEntitys, and the record is saved.
                    var url = data.getStringExtra("url")!!
                    if (url.length > 0) {
                        fileEntitys.add(FileEntity(url, "",1,0))
                        adapter.data.clear()
                        adapter.addData(fileEntitys)
                        adapter.notifyDataSetChanged()
                        saveData()
                    }
                } else if (requestCode == REQUEST_CODE_COMBINE_IMAGE) {
                    // Appends the combined image as a new entry, clears every selection and saves.
                    // It then leaves edit mode with the same resets goBack performs.
                    var url = data.getStringExtra("url")
                    for (i in fileEntitys.indices) {
                        fileEntitys[i].isSelected = false
                    }
                    fileEntitys.add(FileEntity(url,"",1,0))
                    adapter.data.clear()
                    adapter.addData(fileEntitys)
                    adapter.setActionType(0)
                    adapter.notifyDataSetChanged()
                    saveData()
                    isEdit = false
                    isSelectedAll = false
                    titleBar.setRightText("全选")
                    titleBar.setRightTextVisibility(false)
                    titleBar.setRightImageVisibility(true)
                    var superOcr = ContextCompat.getDrawable(this, R.drawable.ic_add)
                    superOcr?.setBounds(0, 0, superOcr.getMinimumWidth(), superOcr.getMinimumHeight())
                    tvAdd.setCompoundDrawablesWithIntrinsicBounds(null, superOcr, null, null)
                    canClick(tvAdd)
                    tvAdd.setText("添加")
                    tvAdd.tag = 0
                    notClickable(tvCombineImage)
                    notClickable(tvShare)
                }

            }

        }
        // Sits outside the data check, so it runs even when the crop returns no data. It only
        // refreshes the grid from fileEntitys and does not save.
        if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            adapter.data.clear()
            adapter.addData(fileEntitys)
            adapter.notifyDataSetChanged()

        }

    }

    /**
     * Joins the imgUrl values with ";" and adds no trailing separator. For example, a, b, c gives
     * "a;b;c" and count 3. An empty list gives an empty string and count 0. The date is set to the
     * current epoch milliseconds before the record is stored.
     */
    fun saveData() {
        val sb = StringBuffer()
        for (i in fileEntitys.indices) {
            if (i == fileEntitys.lastIndex) sb.append(fileEntitys[i].imgUrl) else sb.append(fileEntitys[i].imgUrl).append(";")
        }
        file.imgUrl = sb.toString()
        file.count = fileEntitys.size
        file.date = System.currentTimeMillis()
        ObjectBox.save(FileEntity::class.java, file)

    }

    /**
     * Asks before deleting. Cancel only dismisses the dialog. Confirm removes the selected
     * pictures and saves, but the screen stays in edit mode.
     */
    private fun showDeleteDialog() {
        TipsDialog(this).setContent("确定删除选择文件？").setNegativeListener("取消", object : TipsDialog.OnClickListener {
            override fun onClick(dialog: TipsDialog) {
                dialog.dismiss()
            }

        })
                .setPositiveListener("删除", object : TipsDialog.OnClickListener {
                    override fun onClick(dialog: TipsDialog) {
                        val list = this@MultiPictureActivity.adapter.data
                        var newList = ArrayList<FileEntity>()
                        for (i in list.indices) {
                            if (list[i].isSelected) {
                                newList.add(list[i])
                            }
                        }
                        // Removes the same entries from both fileEntitys and adapter.data so the
                        // two lists stay in step. Afterwards nothing is selected, so select-all is
                        // reset and updateStatus(0) disables the actions.
                        fileEntitys.removeAll(newList)
                        list.removeAll(newList)
                        isSelectedAll = false
                        titleBar.setRightText("全选")
                        updateStatus(0)
                        adapter.notifyDataSetChanged()
                        saveData()
                        dialog.dismiss()
                    }

                }).show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-down event is handled. It goes through goBack and is consumed, so the
        // system back action does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_multi_picture
    }
}
