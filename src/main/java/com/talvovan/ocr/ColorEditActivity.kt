/*
 * Shows the captured images in a ViewPager above a horizontal strip of six colour modes, and
 * stores the result when Save is tapped. onCreate reads the IntentData extra, builds the
 * ColorEditAdapter pages and the SharpenAdapter strip, and routes strip taps to
 * editAdapter.setEditColor. On Save the adapter returns a url through SaveAllCallback. With a
 * positive fromId that url is appended to the stored FileEntity; otherwise a new FileEntity is
 * created with one HttpImage per incoming url. Each saved entity is synced through CloudManager
 * and posted as EventMessage 10000, and analytics events built by newParams are sent on open,
 * title back and save.
 */
package com.talvovan.ocr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.adapter.ColorEditAdapter
import com.talvovan.ocr.adapter.SharpenAdapter
import com.talvovan.ocr.base.RootBaseActivity
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.entity.SharpenEntity
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.ocr.utils.CloudManager
import com.talvovan.ocr.utils.dateFormat
import com.talvovan.ocr.utils.getBitmap
import com.talvovan.ocr.utils.rangers.RangersApi
import com.talvovan.ocr.utils.setStatusBarMode
import com.talvovan.ocr.utils.spm.spmOnClick
import com.talvovan.network.core.LoadingDialog
import com.talvovan.ocr.weight.TitleBar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

//拍照编辑页
class ColorEditActivity : RootBaseActivity() {

    /**
     * These views are looked up lazily, so each is first resolved on use, after setContentView in
     * onCreate.
     */
    private val titleBar by lazy { findViewById<TitleBar>(R.id.titleBar) }
    private val viewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val tvCount by lazy { findViewById<TextView>(R.id.tv_count) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    /**
     * This is set from the launch extra in onCreate; if it is null, imageUrls is null and the
     * activity finishes at once.
     */
    var data: IntentData? = null
    private var imageUrls: MutableList<String>? = null
    private var imageUrl: String? = null
    /**
     * Holds the name of the selected strip mode, starting with the first entry; only saveRF reads
     * it, as the effect value.
     */
    var filter = "原图"
    private var bitmap: Bitmap? = null
    private var isRename = false
    /**
     * Set in onCreate before any listener can run; the save callback uses it to start
     * MultiPictureActivity.
     */
    lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarMode(true, android.R.color.white)
        setContentView(R.layout.activity_scan_edit)
        // Registration depends on the BindEventBus annotation, and onDestroy repeats the same
        // check, so register and unregister stay paired.
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.register(this)//注册
        }
        mContext = this
        showRF()
        titleBar.setBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick() {
                setResult(Activity.RESULT_CANCELED)
                clickRF("返回")
                finish()
            }
        })

        titleBar.setRightTextViewListener("保存", object : TitleBar.OnClickListener {
            override fun onClick() {
                // Save is disabled on tap so a second tap cannot start a second save; onResume
                // enables it again when the activity comes back to the front.
                titleBar.rightView.isEnabled = false
                editAdapter.getSaveUrls(object : ColorEditAdapter.SaveAllCallback {
                    // The callback comes on an IO thread; the next page starts on the UI thread.
                    override fun successed(url: String) = runOnUiThread {
                        // With no IntentData nothing is stored and no page is opened.
                        if (data != null) {
                            //向已存在的文件中添加图片
                            if (data!!.fromId > 0) {
                                val fileEntity = ObjectBox.queryById(
                                    FileEntity::class.java,
                                    data!!.fromId
                                )
                                if (fileEntity != null) {
                                    fileEntity.updateDate = System.currentTimeMillis()
                                    fileEntity.isCloud = 0
                                    // contains is a substring test on the joined string; with
                                    // imgUrl "a;b" and url "c" the result is "a;b;c", and a url
                                    // already present is not appended again.
                                    if (!fileEntity.imgUrl.contains(url)) {
                                        fileEntity.imgUrl = "${fileEntity.imgUrl};$url"
                                    }
                                    ObjectBox.save(FileEntity::class.java, fileEntity)
                                    // The in-memory list is rebuilt from the string just saved, so
                                    // the two match.
                                    fileEntity.imageUrls =
                                        fileEntity.imgUrl.split(";").toMutableList()
                                    // Inside apply, indices and this refer to the httpImage list;
                                    // only pages whose filePath equals url have imageId and
                                    // imagePath cleared, and each is saved as its own box entity.
                                    fileEntity.httpImage?.apply {
                                        for (i in indices) {
                                            if (url == this[i].filePath) {
                                                this[i].imageId = 0
                                                this[i].imagePath = ""
                                                ObjectBox.save(HttpImage::class.java, this[i])
                                            }

                                        }
                                    }

                                    // Sync and the broadcast happen only when the entity was
                                    // found.
                                    CloudManager.autoCloudOne(this@ColorEditActivity, fileEntity)
                                    EventBusUtils.post(EventMessage(10000, fileEntity))

                                }
                                // Opens MainActivity of com.talvovan.superocr by explicit class
                                // name. This runs even when no FileEntity has fromId.
                                val intent = Intent()
                                intent.setClassName(
                                    "com.talvovan.superocr",
                                    "com.talvovan.superocr.MainActivity"
                                )
                                this@ColorEditActivity.startActivity(intent)

                            } else {
                                //创建文件并添加图片
                                val edEntity = FileEntity.create(
                                    url,
                                    dateFormat(),
                                    data!!.eventType,
                                    data!!.secondEventType
                                )
                                ObjectBox.save(FileEntity::class.java, edEntity)
                                // The pages come from the launch data's imageUrls, not from url;
                                // with three incoming images, three HttpImage records are created,
                                // saved and added.
                                edEntity.imageUrls = data!!.imageUrls.toMutableList()
                                edEntity.httpImage?.apply {
                                    for (i in 0 until edEntity.imageUrls.size) {
                                        val imageEntity = HttpImage.create(edEntity.imageUrls[i])
                                        ObjectBox.save(HttpImage::class.java, imageEntity)
                                        this.add(imageEntity)
                                    }
                                }
                                // Put again, so the pages added above are linked to it
                                // (the relation is kept by each page's ToOne, set on put).
                                ObjectBox.save(FileEntity::class.java, edEntity)
                                CloudManager.autoCloudOne(this@ColorEditActivity, edEntity)
                                EventBusUtils.post(EventMessage(10000, edEntity))

                                MultiPictureActivity.start(mContext, edEntity, true)
                            }
                        }
                    }
                })
                // These run right after getSaveUrls is called, without waiting for successed.
                saveRF()
                showToast("保存成功")
                spmOnClick("paizhaobianji_page_click_baocun_2")
            }
        })
        // This is read after the title listeners are set, which works because those listeners only
        // run on a later tap.
        data = intent.getParcelableExtra(KEY_DATA)
        imageUrls = data?.imageUrls?.toMutableList()
        // If this returns early, editAdapter stays uninitialised and the activity finishes.
        if (imageUrls.isNullOrEmpty()) {
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        imageUrls?.let {
            editAdapter = ColorEditAdapter(this, it)
            viewPager.adapter = editAdapter
            // The counter is hidden for a single image; with three images it reads "1/3" at start.
            if (it.size > 1) {
                tvCount.visibility = View.VISIBLE
            } else {
                tvCount.visibility = View.GONE
            }
            tvCount.text = "1/${it.size}"

            // The first image's bitmap drives the mode previews.
            imageUrl = it[0]
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // position is zero-based, so selecting the second of three pages shows "2/3".
                tvCount.text = "${position + 1}/${imageUrls?.size}"
            }
        })
        val adapter = SharpenAdapter()
        val manager = LinearLayoutManager(this)
        // This local shadows the field; if getBitmap yields null, the strip gets no layout
        // manager, adapter or click handling, and the field stays null.
        val bitmap = getBitmap(imageUrl)
        bitmap?.let {
            val list = getListData(it)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            recyclerView.layoutManager = manager
            adapter.addData(list)
            recyclerView.adapter = adapter
            // Selection is exclusive: tapping position 2 marks only that entry, sets filter to its
            // name and passes 2 to setEditColor, which matches the mode number given to that entry
            // in getListData.
            adapter.setOnItemChildClickListener { _, _, position ->
                for (i in list.indices) {
                    list[i].selected = i == position
                }
                filter = list[position].name
                adapter.notifyDataSetChanged()
                editAdapter.setEditColor(position)
                spmOnClick("saomiao_moshixuanze_page_click_moshi_${position + 1}")
            }
        }
        this.bitmap = bitmap

    }

    /**
     * Assigned in onCreate only when there are images; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var editAdapter: ColorEditAdapter

    // 	0为原图，1为AI智调，2为灰度，3为增强，4为增强并锐化，5为墨水
    private fun getListData(bitmap: Bitmap): ArrayList<SharpenEntity> {
        val list = ArrayList<SharpenEntity>()
        list.add(SharpenEntity(bitmap, "原图", 0, true))
        list.add(SharpenEntity(bitmap, "AI智调", 1))
        list.add(SharpenEntity(bitmap, "灰度", 2))
        list.add(SharpenEntity(bitmap, "增强", 3))
        list.add(SharpenEntity(bitmap, "增强并锐化", 4))
        list.add(SharpenEntity(bitmap, "墨水", 5))

        return list
    }

    companion object {
        private const val KEY_DATA = "key_data"
        /**
         * Puts IntentData as a Parcelable extra under KEY_DATA, which onCreate reads back.
         */
        fun start(context: Context, data: IntentData) {
            val intent = Intent(context, ColorEditActivity::class.java)
            intent.putExtra(KEY_DATA, data)
            context.startActivity(intent)
        }

        /**
         * These live in the companion, so their values carry across instances for the whole
         * process; this class only reads them when it builds analytics parameters.
         */
        var isTurn = false
        var isAuto = false
        var fromType = 0
    }


    override fun onResume() {
        super.onResume()
        titleBar.rightView.isEnabled = true;
    }

    override fun onDestroy() {
        super.onDestroy()
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.unregister(this)//注销
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Handles only the ACTION_DOWN of Back, and cancels like the title back button but sends
        // no clickRF event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showProgress() {
        LoadingDialog.showDialogForLoading(this)
    }

    private fun dismissProgress() {
        LoadingDialog.cancelDialogForLoading()
    }

    /**
     * With eventType 2, secondEventType 23 gives "营业执照扫描", and any value outside 22–26 falls back
     * to "身份证扫描". With eventType 1, the single-scan label is used only when secondEventType is 0.
     * Unknown or null types give an empty string.
     */
    private fun actionType(): String {
        return when (data?.eventType) {
            1 -> if (data?.secondEventType == 0) "单张扫描" else "多张扫描"
            2 -> when (data?.secondEventType) {
                22 -> "银行卡扫描"
                23 -> "营业执照扫描"
                24 -> "护照扫描"
                25 -> "驾驶证扫描"
                26 -> "行驶证扫描"
                else -> "身份证扫描"
            }
            0 -> "拍照识字"
            3 -> "拍照翻译"
            4 -> "图片转word"
            5 -> "Excel识别"
            else -> ""
        }
    }

    private fun getEntranceType(): String {
        // Unlisted values, including the default 0, fall back to "拍照页面".
        return when (fromType) {
            32 -> "文件页"
            33 -> "搜索结果"
            34 -> "文件回收页"
            31 -> "首页最近文档"
            else -> "拍照页面"
        }
    }

    /**
     * Each call builds a new object, so keys added by clickRF or saveRF do not carry over to later
     * events.
     */
    private fun newParams(): JSONObject {
        val json = JSONObject()
        json.put("entrance_type", getEntranceType())
        json.put("doc_cat", actionType())
        return json
    }

    //进入保存页
    private fun showRF() {
        RangersApi.rangesEvent("result_view", newParams())
    }

    //点击
    private fun clickRF(btnName: String) {
        val json = newParams()
        json.put("button_click", btnName)
        RangersApi.rangesEvent("result_click", json)
    }

    //点确认保存
    internal fun saveRF() {
        // The companion flags, isRename and the current filter are added on top of the shared
        // entrance and document parameters.
        val json = newParams()
        json.put("is_turn", isTurn)
        json.put("is_auto", isAuto)
        json.put("is_rename", isRename)
        json.put("effect", filter)
        RangersApi.rangesEvent("result_submit", json)
    }


}
