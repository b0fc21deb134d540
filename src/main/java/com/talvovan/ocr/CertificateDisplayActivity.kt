/*
 * Shows a document's images from an intent extra and lets the user rename it, add or remove a text
 * watermark, rotate pages or open the crop screen, then saves the result to ObjectBox. initData
 * loads the CertificateEntity into data. Edits build up in data, mark, isEditImage, isRename and
 * isTurn, and the title bar's text is used as the file name. Saving updates or creates a
 * FileEntity, posts it on EventBus and asks the display view to save; cloud upload and the next
 * screen wait for that callback. Each user action also sends a RangersApi event tagged with the
 * entrance type and document category.
 */
package com.talvovan.ocr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.base.utils.showToast
import com.talvovan.base.weight.dialog.CommonDialogBuilder
import com.talvovan.ocr.base.BaseActivity
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.CertificateEntity
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.ocr.utils.CloudManager
import com.talvovan.ocr.utils.dateFormat
import com.talvovan.ocr.utils.rangers.RangersApi
import com.talvovan.ocr.utils.spm.spmEndPage
import com.talvovan.ocr.utils.spm.spmOnClick
import com.talvovan.ocr.utils.spm.spmOnCustomEvent
import com.talvovan.ocr.utils.spm.spmStartPage
import com.talvovan.ocr.view.CertificateDisplayView
import com.talvovan.ocr.weight.TitleBar
import org.json.JSONObject

/**
 * 证件编辑
 */
class CertificateDisplayActivity : BaseActivity() {

    /**
     * Both start overloads and trashStart use the same extras. KEY_INTENT carries the entity and
     * KEY_FROM_TYPE carries the entrance code that getEntranceType later reads back.
     */
    companion object {
        private const val KEY_FLAG = "key_flag"
        private const val KEY_INTENT = "data"

        /*--来源类型--*/
        private const val KEY_FROM_TYPE = "key_from_type"
        /**
         * Shared by all instances. This class only reads it, as the is_auto field of the
         * result_submit event.
         */
        var isAuto = false
        fun start(context: Context, data: CertificateEntity, fromType: Int) {
            Intent(context, CertificateDisplayActivity::class.java).apply {
                putExtra(KEY_INTENT, data)
                putExtra(KEY_FROM_TYPE, fromType)
                context.startActivity(this)
            }
        }

        /**
         * For callers that want a result. Both the back key and the back button (outside the
         * recycle-bin mode) set RESULT_CANCELED before finishing.
         */
        fun start(context: Activity, data: CertificateEntity, fromType: Int, requestCode: Int) {
            Intent(context, CertificateDisplayActivity::class.java).apply {
                putExtra(KEY_INTENT, data)
                putExtra(KEY_FROM_TYPE, fromType)
                context.startActivityForResult(this, requestCode)
            }
        }

        /**
         * 证件回收站
         */
        fun trashStart(context: Context, data: CertificateEntity) {
            // KEY_FLAG hides the edit bar and the save action. fromType 34 selects its own
            // entrance label in getEntranceType.
            Intent(context, CertificateDisplayActivity::class.java).apply {
                putExtra(KEY_INTENT, data)
                putExtra(KEY_FLAG, true)
                putExtra(KEY_FROM_TYPE, 34)
                context.startActivity(this)
            }
        }
    }


    /**
     * onActivityResult redraws the image only when both this code and RESULT_OK come back.
     */
    private val REQUEST_CODE = 2000
    /**
     * Filled from the intent in initData, so nothing may read it before onCreate reaches that
     * call.
     */
    internal lateinit var data: CertificateEntity
    /**
     * Set by rotating or by opening the crop screen. When an existing record is saved, this flag
     * makes the stored HttpImage list be rebuilt from the current URLs.
     */
    internal var isEditImage = false
    internal var isRename = false
    /**
     * Used only as the is_turn field of the submit event.
     */
    private var isTurn = false

    //判断是否是从回收站进入
    private var fromTrash = false
    private val titleBar: TitleBar by lazy {
        findViewById<TitleBar>(R.id.titleBar)
    }
    private val displayView: CertificateDisplayView by lazy {
        findViewById<CertificateDisplayView>(R.id.displayView)
    }
    private val btnEdit: TextView by lazy {
        findViewById<TextView>(R.id.btn_edit)
    }
    private val btnAddMark: CheckedTextView by lazy {
        findViewById<CheckedTextView>(R.id.btn_addMark)
    }
    private val btnTurnLeft: TextView by lazy {
        findViewById<TextView>(R.id.btn_turnLeft)
    }
    private val btnTurnRight: TextView by lazy {
        findViewById<TextView>(R.id.btn_turnRight)
    }
    private val llEdit: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.ll_edit)
    }
    /**
     * The current watermark text, where empty means no watermark. It is copied into the saved
     * entity and sets is_watermark in the submit event.
     */
    internal var mark = ""

    /**
     * The default 30 matches both the intent default and the fallback label in getEntranceType.
     */
    private var fromType = 30
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certificate_display)
        // Registration depends on the annotation. onDestroy checks the same annotation, so
        // register and unregister always come in pairs.
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.register(this)
        }
        spmStartPage("zhengjian_bianji_page")
        // The order matters. initData fills data before initListener attaches handlers that use
        // it. initData also replaces initView's date title when the entity has a name.
        initView()
        initData()
        initListener()
    }


    private fun initView() {
        titleBar.apply {
            setTitle(dateFormat())
        }
    }

    private fun initData() {
        // The literal "data" has the same value as KEY_INTENT. The cast throws if the extra is
        // missing or has another type.
        data = (intent.getSerializableExtra("data") as CertificateEntity)
        fromType = intent.getIntExtra(KEY_FROM_TYPE, 30)
        displayView.setImage(data)
        mark = data.waterMark
        // An existing watermark leaves the toggle unchecked. On this screen, unchecked means a
        // watermark is shown and tapping the toggle removes it.
        if (mark.isNotEmpty()) {
            displayView.setWaterMark(mark)
            btnAddMark.isChecked = false
        }
        if (data.name.isNotEmpty()) {
            titleBar.setTitle(data.name)
        }
        // Sent only after data is set, because newParams reads data.eventType.
        showRF()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Handles the back key on press-down so that callers using startActivityForResult receive
        // RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    private fun initListener() {
        titleBar.setBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick() {
                // In recycle-bin mode it finishes without setting a result.
                if (fromTrash) {
                    finish()
                } else {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
                clickRF("返回")
            }
        })
        // Read here rather than in initData, so fromTrash stays false until initListener runs.
        // onResume reads it later.
        fromTrash = intent.getBooleanExtra(KEY_FLAG, false)
        if (fromTrash) {
            // In recycle-bin mode the edit bar and the title's right action are hidden, and no
            // rename or save listener is attached.
            llEdit.visibility = View.GONE
            titleBar.setRightViewGone(true)
        } else {
            titleBar.setTitleListener(object : TitleBar.OnClickListener {
                override fun onClick() {
                    spmOnCustomEvent("wendang_page_custom_wjjcmm_3")
                    clickRF("重命名")
                    CommonDialogBuilder(this@CertificateDisplayActivity)
                            .withType("5")
                            .withTitle("重命名")
                            .withTitleBlod(true)
                            .withTitleColor(resources.getColor(R.color.color_19191A))
                            .withTitleSize(17f)
                            .withCancleColor(resources.getColor(R.color.color_313233))
                            .withCancleSize(17f)
                            .withNegative("取消") { view, dialog ->
                                dialog.dismiss()
                                spmOnClick("wendang_page_click_wjjcmm_quxiao_3")
                                clickRF("重命名取消")
                            }
                            .withInputHint("请输入名称")
                            .withInpputSize(16f)
                            .withInputColor(resources.getColor(R.color.color_292F33))
                            .withInputHintColor(resources.getColor(R.color.color_C4C7CC))
                            .withInputBgColor(resources.getColor(R.color.color_F2F3F5))
                            .withInputClick(View.OnTouchListener { v, event ->
                                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                                    spmOnClick("wendang_page_click_wjjcmm_shurukuang_3")
                                }
                                return@OnTouchListener false
                            })
                            .withConfirmColor(resources.getColor(R.color.color_18191A))
                            .withConfirmSize(17f)
                            .withConfirmBlod(true)
                            .withPositive("确定") { view, dialog, data ->
                                spmOnClick("wendang_page_click_wjjcmm_queren_3")
                                clickRF("重命名确定")
                                // Set on every confirm tap before the input is checked, so it is
                                // true even when an empty name is rejected.
                                isRename = true
                                var result = ""
                                if (data != null) {
                                    result = (data as String)
                                }
                                // An empty name shows a toast and keeps the dialog open. Otherwise
                                // only the title changes; the name reaches storage on save, which
                                // reads the title.
                                if (EmptyUtil.isEmpty(result)) {
                                    showToast("名称不能为空")
                                } else {
                                    titleBar.setTitle(result)
                                    dialog.dismiss()
                                }
                            }
                            .show()
                }
            })
            titleBar.setRightTextViewListener(object : TitleBar.OnClickListener {
                override fun onClick() {
                    val view = titleBar.rightView
                    // Disabled so further taps do nothing while saving. onResume enables it again
                    // when the screen returns.
                    view.isEnabled = false
                    val fileName = titleBar.getTitle()
                    // The joined string is used only when a new record is created.
                    val url = urlToString(data.imageUrl)
                    val fileEntity: FileEntity?
                    if (data.id > 0) {
                       fileEntity= ObjectBox.queryById(FileEntity::class.java, data.id)
                        fileEntity?.apply {
                            this.fileName = fileName
                            isCloud = 0
                            // The record gets isCloud 0 and a fresh update time each time it is
                            // saved from here.
                            updateDate = System.currentTimeMillis()
                            watermark = mark
                            imageUrls = data.imageUrl.toMutableList()
                            // Only when images were rotated or cropped is the HttpImage relation
                            // replaced. All current entries are copied out and removed, then one
                            // saved HttpImage per URL is added in URL order.
                            if (isEditImage) {
                                httpImage?.apply {run {
                                    val deleteData = ArrayList<HttpImage>()
                                    for (i in 0 until size) {
                                        deleteData.add(get(i))
                                    }
                                    removeAll(deleteData)
                                } }

                                httpImage?.apply {
                                    for (i in imageUrls.indices) {
                                        val it = HttpImage.create(imageUrls[i])
                                        ObjectBox.save(HttpImage::class.java, it)
                                        add(it)
                                    }
                                }
                            }
                            ObjectBox.save(FileEntity::class.java, this)
                        }

                    } else {
                       // A new record is built from the joined URLs, the title and both event
                       // types. Its HttpImage list is filled without checking isEditImage.
                       fileEntity= FileEntity.create(url, fileName, data.eventType, data.secondEventType)
                        fileEntity?.apply {
                            watermark = mark
                            imageUrls = data.imageUrl.toMutableList()
                            httpImage?.apply {
                                for (i in imageUrls.indices) {
                                    val it = HttpImage.create(imageUrls[i])
                                    ObjectBox.save(HttpImage::class.java, it)
                                    add(it)
                                }
                            }
                            ObjectBox.save(FileEntity::class.java, this)
                        }

                    }
                    // Posts the entity on EventBus with code 10000. The entity can be null if the
                    // stored record was not found.
                    EventBusUtils.post(EventMessage(10000, fileEntity))
                    spmOnClick("paizhaobianji_page_click_baocun_3")
                    // saveRF reads isTurn, mark and isRename at this moment, so the event reports
                    // the state being saved.
                    saveRF()
                    clickRF("保存")
                    showToast("保存成功")
                    // The toast and analytics fire before the display view finishes. Cloud upload
                    // and the main screen wait for successed.
                    displayView.save(object : CertificateDisplayView.SaveAllCallback {
                        // save calls back on an IO thread; MainActivity starts on the UI thread.
                        override fun successed() = runOnUiThread {
                            val intent = Intent()
                            fileEntity?.apply {
                                // Skipped when fileEntity is null, that is, when the stored record
                                // was not found.
                                CloudManager.autoCloudOne(this@CertificateDisplayActivity, this)
                            }
                            // The target screen is given by an explicit package name and class
                            // name.
                            intent.setClassName("com.talvovan.superocr", "com.talvovan.superocr.MainActivity")
                            startActivity(intent)
                        }
                    })
                }
            })
        }
        btnEdit.setOnClickListener {
            spmOnClick("zhengjian_bianji_page_click_bianji")
            clickRF("编辑证件")
            // Saves the display view's current state first, then starts CropActivity once that
            // finishes. isEditImage is set in the callback, so a later save rebuilds the stored
            // images.
            displayView.save(object : CertificateDisplayView.SaveAllCallback {
                // save calls back on an IO thread; Crop starts on the UI thread.
                override fun successed() = runOnUiThread {
                    val intent = IntentData()
                    isEditImage = true
                    intent.eventType = data.eventType
                    intent.secondEventType = data.secondEventType
                    // Passes the same list object as data.imageUrl.
                    intent.imageUrls = data.imageUrl
                    CropActivity.start(this@CertificateDisplayActivity, intent, 11, REQUEST_CODE)
                }
            })
        }

        btnAddMark.setOnClickListener {
            spmOnClick("zhengjian_bianji_page_click_tainjiashuiyin")
            clickRF("添加水印")
            // Checked means no watermark yet, so a tap opens the input dialog. Unchecked removes
            // the current watermark and checks the toggle again.
            if (btnAddMark.isChecked) {
                CommonDialogBuilder(this)
                        .withType("5")
                        .withTitle("添加水印")
                        .withTitleBlod(true)
                        .withTitleColor(resources.getColor(R.color.color_19191A))
                        .withTitleSize(17f)
                        .withCancleColor(resources.getColor(R.color.color_313233))
                        .withCancleSize(17f)
                        .withNegative("取消") { view, dialog ->
                            clickRF("添加水印取消")
                            dialog.dismiss()
                        }
                        .withInputHint("请输入水印内容")
                        .withInpputSize(16f)
                        .withInputColor(resources.getColor(R.color.color_292F33))
                        .withInputHintColor(resources.getColor(R.color.color_C4C7CC))
                        .withInputBgColor(resources.getColor(R.color.color_F2F3F5))
                        .withConfirmColor(resources.getColor(R.color.color_18191A))
                        .withConfirmSize(17f)
                        .withConfirmBlod(true)
                        .withPositive("确定") { view, dialog, data ->
                            clickRF("添加水印确定")
                            var result = ""
                            if (data != null) {
                                result = (data as String)
                            }
                            // Empty input shows a toast and keeps the dialog open. Input over 10
                            // characters shows a toast and closes the dialog with no change. For
                            // example, 11 characters are rejected and 10 are accepted.
                            if (EmptyUtil.isEmpty(result)) {
                                showToast("名称不能为空")
                            } else {
                                if (result.length > 10) {
                                    showToast("水印最多为10字")
                                } else {
                                    mark = result
                                    displayView.setWaterMark(result)
                                    btnAddMark.isChecked = false
                                }
                                dialog.dismiss()
                            }
                        }
                        .show()
            } else {
                // Removing clears mark, so a later save stores an empty watermark and is_watermark
                // becomes false.
                displayView.cancelWaterMark()
                btnAddMark.isChecked = true
                mark = ""
            }
        }
        btnTurnLeft.setOnClickListener {
            // Rotation counts as an image edit, so the saved record's HttpImage list is rebuilt.
            isEditImage = true
            isTurn = true
            displayView.setTurnLeft()
            clickRF("左转")
            spmOnClick("zhengjian_bianji_page_click_zuozhuan")
        }
        btnTurnRight.setOnClickListener {
            isEditImage = true
            isTurn = true
            displayView.setTurnRight()
            clickRF("右转")
            spmOnClick("zhengjian_bianji_page_click_youzhuan")
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the save action disabled by the save tap, for example after returning from
        // the launched screen. Recycle-bin mode skips this because that view is hidden.
        if (!fromTrash) {
            val view = titleBar.rightView
            view.isEnabled = true
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, arg: Intent?) {
        super.onActivityResult(requestCode, resultCode, arg)
        // Redraws from data after the crop screen reports success. Any other result leaves the
        // display unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Log.e("lg", "onActivityResult  刷新数据------------")
            displayView.setImage(data)
        }
    }

    override fun onDestroy() {
        Log.e("lg", "onDestroy------------")
        spmEndPage("zhengjian_bianji_page")
        super.onDestroy()
        // Unregisters under the same annotation check used in onCreate.
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.unregister(this)
        }
    }

    /**
     * Joins the URLs with ";" and no trailing separator. ["a","b","c"] gives "a;b;c", a single URL
     * gives just that URL, and an empty list gives "".
     */
    internal fun urlToString(urls: List<String>): String {
        val builder = StringBuilder()
        for (i in 0 until urls.size) {
            if (i == urls.lastIndex) {
                builder.append(urls[i])
            } else {
                builder.append(urls[i]).append(";")
            }
        }
        return builder.toString()
    }

    private fun newParams(): JSONObject {
        return JSONObject().apply {
            // actionType reads data, so this helper and every event built from it require initData
            // to have run.
            put("entrance_type", getEntranceType())
            put("doc_cat", actionType())
        }
    }

    private fun showRF() {
        RangersApi.rangesEvent("result_view", newParams())
    }

    internal fun clickRF(btnName: String) {
        // Every click event adds the label passed by the caller as button_click.
        RangersApi.rangesEvent("result_click", newParams().apply {
            put("button_click", btnName)
        })
    }

    internal fun saveRF() {
        RangersApi.rangesEvent("result_submit", newParams().apply {
            put("is_turn", isTurn)
            put("is_auto", isAuto)
            // True for any non-empty mark.
            put("is_watermark", !TextUtils.isEmpty(mark))
            put("is_rename", isRename)
        })
    }

    private fun getEntranceType(): String {
        // Codes 30 to 34 each have a label, and any other code falls back to the label for 30.
        when (fromType) {
            30 -> return "拍照页面"
            31 -> return "首页最近文档"
            32 -> return "文件页"
            33 -> return "搜索结果"
            34 -> return "文件回收页"
        }
        return "拍照页面"
    }

    private fun actionType(): String {
        // eventType 1 picks one label for secondEventType 0 and another for any other value.
        // eventType 2 maps 22 through 26 to specific labels and any other value to 身份证扫描. An
        // unlisted eventType gives "".
        return when (data.eventType) {
            0 -> "拍照识字"
            1 -> if (data.secondEventType == 0) "单张扫描" else "多张扫描"
            2 -> when (data.secondEventType) {
                22 -> "银行卡扫描"
                23 -> "营业执照扫描"
                24 -> "护照扫描"
                25 -> "驾驶证扫描"
                26 -> "行驶证扫描"
                else -> "身份证扫描"
            }
            3 -> "拍照翻译"
            4 -> "图片转word"
            5 -> "Excel识别"
            else -> ""
        }
    }

}
