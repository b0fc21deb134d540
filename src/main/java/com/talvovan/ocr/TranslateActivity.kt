/*
 * Shows and edits a translation of text recognized from an image. onCreate reads an IntentData
 * extra, then either fills both text panes from saved content or compresses the first image and
 * sends it to TranslatePresenter, which answers through setImageTranslate, setTextTranslate or
 * requestFiled. The language buttons and the translate button let the user translate edited source
 * text again; mSourceLanguage and mTargetLanguage are shared by the dialogs, the presenter calls
 * and the save path. Saving writes a FileEntity and its HttpImage rows through ObjectBox, hands
 * the entity to CloudManager, posts an EventMessage and starts another activity, while showRF,
 * clickRF and saveRF report page, button and submit events built from newParams.
 */
package com.talvovan.ocr

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.base.utils.showToast
import com.talvovan.base.weight.dialog.CommonDialogBuilder
import com.talvovan.ocr.abs.OnMultiClickListener
import com.talvovan.ocr.base.BaseActivity
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.entity.LanguageData
import com.talvovan.ocr.entity.TranslateEntity
import com.talvovan.ocr.entity.getLanguageName
import com.talvovan.ocr.mvp.persenter.TranslatePresenter
import com.talvovan.ocr.mvp.view.TranslateView
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.ocr.utils.CloudManager
import com.talvovan.ocr.utils.dateFormat
import com.talvovan.ocr.utils.rangers.RangersApi
import com.talvovan.ocr.utils.spm.spmEndPage
import com.talvovan.ocr.utils.spm.spmOnClick
import com.talvovan.ocr.utils.spm.spmOnCustomEvent
import com.talvovan.ocr.utils.spm.spmStartPage
import com.talvovan.ocr.weight.LanguageDialog
import com.talvovan.network.core.LoadingDialog

import java.io.File

import org.json.JSONObject

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Implements TranslateView so the presenter created in onCreate can push results and failures back
 * into this screen.
 */
class TranslateActivity : BaseActivity(), TranslateView {
    companion object {
        private const val KEY_INTENT = "data"
        private const val KEY_FLAG = "key_flag"
        private const val KEY_FROM = "key_from"
        /**
         * Both flags live in the companion object, so every instance shares them and they outlive
         * any one screen; in this class they are only read, by saveRF.
         */
        var isAuto = false      //是否自动识别语言种类
        var isTurn = false      //是否调整过裁剪区域

        /**
         * fromType is stored in the intent so getEntranceType can label where the screen was
         * opened from.
         */
        fun start(context: Context, data: IntentData, fromType: Int) {
            // run returns its last expression, and putExtra returns the same Intent, so intent
            // ends up as the configured Intent rather than Unit.
            val intent = Intent(context, TranslateActivity::class.java).run {
                putExtra(KEY_INTENT, data)
                putExtra(KEY_FROM, fromType)
            }
            context.startActivity(intent)
        }

        /**
         * Sets KEY_FLAG, which makes initListener build a read-only screen, and fixes the entrance
         * value at 54, the recycle page label.
         */
        fun trashStart(context: Context, data: IntentData) {
            val intent = Intent(context, TranslateActivity::class.java).run {
                putExtra(KEY_INTENT, data)
                putExtra(KEY_FLAG, true)
                putExtra(KEY_FROM, 54)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var data: IntentData
    /**
     * eventType and seconedType are copied from data in initData and feed both actionType and
     * FileEntity.create.
     */
    private var eventType = 0
    private var seconedType = 0
    /**
     * A value above 0 makes the save click update the stored record with this id instead of
     * creating a new one.
     */
    private var fromId = 0L
    private var fromTrash = false
    private var isRename = false
    /**
     * These flags only ever go from false to true, and saveRF reports whatever state they have at
     * save time.
     */
    private var isOriginCopy = false
    private var isTargetCopy = false
    private var isEditOrigin = false

    private val tvTitle by lazy { findViewById<TextView>(R.id.tv_title) }
    private val tvOriginalContent by lazy { findViewById<EditText>(R.id.tv_original_content) }
    private val ivOriginalCopy by lazy { findViewById<ImageView>(R.id.iv_original_copy) }
    private val tvTargetContent by lazy { findViewById<TextView>(R.id.tv_target_content) }
    private val ivTargetCopy by lazy { findViewById<ImageView>(R.id.iv_target_copy) }
    private val btnOriginalLanguage by lazy { findViewById<TextView>(R.id.tv_original_language) }
    private val btnTargetLanguage by lazy { findViewById<TextView>(R.id.tv_target_language) }
    private val btnTranslate by lazy { findViewById<TextView>(R.id.tv_translate) }

    private var imageUrl = ""
    /**
     * Stays "auto" unless saved data or a result carries a non-empty source language; an empty
     * value never overwrites it.
     */
    private var mSourceLanguage = "auto"
    private var mTargetLanguage = ""
    private lateinit var mPresenter: TranslatePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translate)
        if (javaClass.isAnnotationPresent(BindEventBus::class.java))
            EventBusUtils.register(this)

        // The presenter must exist before initData, because initData may call requestData, which
        // hands the compressed image to it.
        mPresenter = TranslatePresenter(this)
        intent?.let {
            data = it.getParcelableExtra(KEY_INTENT)
            fromTrash = it.getBooleanExtra(KEY_FLAG, false)
            // Falls back to 50 when the extra is absent, which getEntranceType reports under its
            // default label.
            fromType = it.getIntExtra(KEY_FROM, 50)
        }
        // Returning right after finish keeps initData and the listeners from running without data.
        if (EmptyUtil.isEmpty(data)) {
            finish()
            return
        }
        // Paired with spmEndPage in onDestroy.
        spmStartPage("fanyi_jieguo_page")
        initListener()
        initData()
        // showRF has to follow initData, because newParams reads eventType and seconedType, which
        // are still 0 before it; called earlier, actionType would always report the eventType 0
        // label.
        showRF()
    }

    private fun initData() {
        eventType = data.eventType
        seconedType = data.secondEventType
        fromId = data.fromId
        // An unnamed document gets the current date text from dateFormat as its title.
        tvTitle.text = if (data.name.isNotEmpty()) data.name else dateFormat()
        // Only the first image is compressed and recognized; the whole list is still written into
        // the record on save.
        if (data.imageUrls.isNotEmpty()) imageUrl = data.imageUrls[0]
        // Both texts must be present to skip the network. Saved source text with an empty
        // translation still triggers a new image translation, whose result replaces the target
        // pane.
        if (data.content.isNotEmpty() && data.targetContent.isNotEmpty()) {
            tvTargetContent.text = data.targetContent
            tvOriginalContent.setText(data.content)

            if (EmptyUtil.isNotEmpty(data.languageType)) {
                mSourceLanguage = data.languageType
            }
            mTargetLanguage = data.targetLanguage
            btnOriginalLanguage.text = mSourceLanguage.getLanguageName()
            btnTargetLanguage.text = mTargetLanguage.getLanguageName()
        } else {
            requestData()
        }
    }

    private fun requestData() {
        val file = File(imageUrl)
        // Luban compresses the image off the calling flow: onStart shows the loading dialog, and
        // onSuccess hands the compressed file to the presenter. The dialog then stays open until
        // setImageTranslate or requestFiled dismisses it.
        Luban.with(this).load(file).setCompressListener(object : OnCompressListener {
            override fun onSuccess(file: File?) {
                file?.let {
                    mPresenter.imageTranslate(it)
                }
            }

            // On a compression error the presenter is never called, so the dialog has to be closed
            // here.
            override fun onError(e: Throwable?) {
                dismissProgress()
                showToast("翻译失败")
            }

            override fun onStart() {
                showProgress()
            }

        }).launch()
    }

    override fun onResume() {
        super.onResume()
        // The save click disables tv_right and then opens another activity; re-enabling it here
        // makes the button usable when the user comes back.
        findViewById<TextView>(R.id.tv_right).isEnabled = true
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            finish()
            // finish only schedules closing, so the click event below is still sent.
            clickRF("返回")
        }
        // In trash mode the rename, copy, language and translate listeners are never attached,
        // because they all sit in the else branch.
        if (fromTrash) {
            findViewById<TextView>(R.id.tv_right)?.visibility = View.GONE
            ivOriginalCopy.visibility = View.GONE
            ivTargetCopy.visibility = View.GONE
            tvOriginalContent.isEnabled = false
        } else {
            findViewById<TextView>(R.id.tv_right)?.setOnClickListener(object :
                    OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    // Disabled first so repeated taps cannot save twice while this runs; it is
                    // re-enabled below on the empty-text path, or later by onResume.
                    findViewById<TextView>(R.id.tv_right).isEnabled = false

                    val fileName = tvTitle.text.toString()
                    val content = tvOriginalContent.text.toString()
                    val targetContent = tvTargetContent.text.toString()

                    // If either pane is empty nothing is saved and no events are sent.
                    if (EmptyUtil.isEmpty(targetContent) || EmptyUtil.isEmpty(content)) {
                        findViewById<TextView>(R.id.tv_right).isEnabled = true
                        return
                    }

                    //保存到数据库
                    var fileEntity: FileEntity? = null
                    // An existing record is reloaded, retitled and has isCloud reset to 0. If the
                    // lookup finds nothing, fileEntity stays null: the database and cloud steps
                    // are skipped, but the toast, events and navigation below still run.
                    if (fromId > 0) {
                        fileEntity = ObjectBox.queryById(FileEntity::class.java, fromId)
                        fileEntity?.apply {
                            updateDate = System.currentTimeMillis()
                            this.fileName = fileName
                            this.isCloud = 0
                        }
                    } else {
                        // A new record is built from the first image path, the title and the two
                        // event types.
                        fileEntity = FileEntity.create(imageUrl, fileName, eventType, seconedType)
                    }

                    fileEntity?.apply {
                        this.content = content
                        this.targetContent = targetContent
                        this.language = mSourceLanguage
                        this.targetLanguage = mTargetLanguage
                        this.imageUrls = data.imageUrls.toMutableList()
                        // When the entity has no httpImage list, this whole block is skipped.
                        // Inside it, size, get and add refer to that list, while imageUrls
                        // resolves to the entity's property.
                        val httpImages = this.httpImage
                        httpImages?.apply {
                            // Matches images to rows by index. Example: three image paths and two
                            // existing rows; indices 0 and 1 get their filePath updated and are
                            // saved, index 2 gets a new HttpImage that is saved and appended. Rows
                            // beyond the path count are left as they are.
                            for (index in 0 until imageUrls.size) {
                                if (index < size) {
                                    get(index).filePath = imageUrls[index]
                                    ObjectBox.save(HttpImage::class.java, get(index))
                                } else {
                                    val httpImage = HttpImage.create(imageUrls[index])
                                    ObjectBox.save(HttpImage::class.java, httpImage)
                                    add(httpImage)
                                }
                            }
                        }
                    }

                    if (fileEntity != null) {
                        // The entity is saved after its image rows, then passed to CloudManager,
                        // and only then announced with event code 10000.
                        ObjectBox.save(FileEntity::class.java, fileEntity)
                        CloudManager.autoCloudOne(this@TranslateActivity, fileEntity)
                        EventBusUtils.post(EventMessage(10000, fileEntity))
                    }

                    // saveRF reads the copy, rename and edit flags and both languages as they
                    // stand at this moment.
                    saveRF()
                    showToast("保存成功")
                    spmOnClick("paizhaobianji_page_click_baocun_4")

                    //保存后直接返回首页
                    startActivity(Intent().apply {
                        setClassName("com.talvovan.superocr", "com.talvovan.superocr.MainActivity")
                    })
                }
            })

            tvTitle.setOnClickListener {
                clickRF("重命名")
                spmOnCustomEvent("wendang_page_custom_wjjcmm_3")
                // Confirming runs the positive callback, which sets isRename before validating. An
                // empty name shows a toast and keeps the dialog open, but isRename stays true.
                CommonDialogBuilder(this)
                        .withType("5")
                        .withTitle("重命名")
                        .withTitleBlod(true)
                        .withTitleColor(resources.getColor(R.color.color_19191A))
                        .withTitleSize(17f)
                        .withCancleColor(resources.getColor(R.color.color_313233))
                        .withCancleSize(17f)
                        .withNegative("取消") { _, dialog ->
                            dialog.dismiss()
                            clickRF("重命名取消")
                            spmOnClick("wendang_page_click_wjjcmm_quxiao_3")
                        }
                        .withInputHint("请输入名称") //输入框提示
                        .withInpputSize(16f)
                        .withInputColor(resources.getColor(R.color.color_292F33))
                        .withInputHintColor(resources.getColor(R.color.color_C4C7CC))
                        .withInputBgColor(resources.getColor(R.color.color_F2F3F5))
                        .withInputClick(View.OnTouchListener { view, motionEvent ->
                            if (motionEvent != null) {
                                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                                    spmOnClick("wendang_page_click_wjjcmm_shurukuang_3")
                                }
                            }
                            // Returning false leaves the touch unconsumed, so the input field
                            // still handles it normally after the event is logged.
                            return@OnTouchListener false
                        })
                        .withConfirmColor(resources.getColor(R.color.color_18191A))
                        .withConfirmSize(17f)
                        .withConfirmBlod(true)
                        .withPositive("确定") { _, dialog, data ->
                            spmOnClick("wendang_page_click_wjjcmm_queren_3")
                            clickRF("重命名确定")

                            isRename = true
                            // The dialog's value is cast to String, and a null becomes an empty
                            // string so it fails the empty check.
                            val dataStr = if (data != null)
                                data as String
                            else
                                ""
                            if (EmptyUtil.isEmpty(dataStr)) {
                                showToast("名称不能为空")
                            } else {
                                tvTitle.text = dataStr
                                dialog.dismiss()
                            }
                        }.show()
            }

            ivOriginalCopy.setOnClickListener {
                copy(tvOriginalContent.text.toString())
                spmOnClick("fanyi_jieguo_page_click_fuzhiyuanwen")
                clickRF("复制原文")

                // Set even when the text was empty and copy wrote nothing to the clipboard.
                isOriginCopy = true
            }

            ivTargetCopy.setOnClickListener {
                copy(tvTargetContent.text.toString())
                spmOnClick("fanyi_jieguo_page_click_fuzhiyiwen")
                clickRF("复制译文")

                isTargetCopy = true
            }

            btnOriginalLanguage.setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    // The source dialog gets an empty string as its third argument, while the
                    // target dialog below gets the current source language.
                    LanguageDialog.newInstance(this@TranslateActivity, 1, "", object : LanguageDialog.ResultCallback {
                        override fun callback(data: LanguageData) {
                            // Picking a language only updates the field and label; nothing is
                            // translated until the translate button is tapped.
                            mSourceLanguage = data.type
                            btnOriginalLanguage.text = mSourceLanguage.getLanguageName()
                        }
                    })

                    spmOnClick("fanyi_jieguo_page_click_yuanyuyan")
                    clickRF("原语言选择")
                }
            })

            btnTargetLanguage.setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    LanguageDialog.newInstance(this@TranslateActivity, 1, mSourceLanguage, object : LanguageDialog.ResultCallback {
                        override fun callback(data: LanguageData) {
                            mTargetLanguage = data.type
                            btnTargetLanguage.text = mTargetLanguage.getLanguageName()
                        }
                    })

                    spmOnClick("fanyi_jieguo_page_click_mubiaoyuyan")
                    clickRF("目标言选择")
                }
            })

            btnTranslate.setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    val content = tvOriginalContent.text.toString()
                    // Empty source text sends no request, but the click is still reported below.
                    // No loading dialog is shown for text translation, though the callbacks still
                    // call dismissProgress.
                    if (content.isNotEmpty()) {
                        mPresenter.textTranslate(content, mSourceLanguage, mTargetLanguage)
                    }

                    spmOnClick("fanyi_jieguo_page_click_fanyi")
                    clickRF("翻译")
                }
            })
        }
        // Attached in both modes. It records a click on the field, not an actual text change.
        tvOriginalContent.setOnClickListener {
            isEditOrigin = true
        }
    }

    /**
     * Rebuilds the source pane by adding each recognized entry's text followed by a newline;
     * entries "A" and "B" give "A\nB\n". An empty list keeps the current source text, and null
     * data only closes the dialog.
     */
    override fun setImageTranslate(data: TranslateEntity?) {
        dismissProgress()
        data?.let { entity ->
            if (entity.sourceText.isNotEmpty()) {
                val builder = StringBuilder()
                entity.sourceText.forEach {
                    builder.append(it.text).append("\n")
                }
                tvOriginalContent.setText(builder.toString())
            }
            tvTargetContent.text = entity.targetText
            if (EmptyUtil.isNotEmpty(entity.sourceLanguage)) {
                mSourceLanguage = entity.sourceLanguage
            }
            mTargetLanguage = entity.targetLanguage
            btnOriginalLanguage.text = mSourceLanguage.getLanguageName()
            btnTargetLanguage.text = mTargetLanguage.getLanguageName()
        }
    }

    /**
     * Only the translation and the languages change, so source text the user edited stays as it
     * is.
     */
    override fun setTextTranslate(data: TranslateEntity?) {
        dismissProgress()
        data?.let {
            tvTargetContent.text = it.targetText
            if (EmptyUtil.isNotEmpty(it.sourceLanguage)) {
                mSourceLanguage = it.sourceLanguage
            }
            mTargetLanguage = it.targetLanguage
            btnOriginalLanguage.text = mSourceLanguage.getLanguageName()
            btnTargetLanguage.text = mTargetLanguage.getLanguageName()
        }
    }

    /**
     * A failure only closes the loading dialog; no message is shown here.
     */
    override fun requestFiled() {
        dismissProgress()
    }

    private fun copy(copyStr: String) {
        // Empty text leaves the clipboard untouched and shows no toast.
        if (EmptyUtil.isEmpty(copyStr)) return
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData = ClipData.newPlainText("Label", copyStr)
        cm.setPrimaryClip(mClipData)
        showToast("已复制到剪切板")
    }

    override fun onDestroy() {
        // Mirrors the conditional registration in onCreate, so unregistering happens only when
        // registering did.
        if (javaClass.isAnnotationPresent(BindEventBus::class.java))
            EventBusUtils.unregister(this)
        super.onDestroy()
        spmEndPage("fanyi_jieguo_page")
    }

    private fun showProgress() {
        LoadingDialog.showDialogForLoading(this)
    }

    private fun dismissProgress() {
        LoadingDialog.cancelDialogForLoading()
    }

    /**
     * Read from the intent in onCreate. Defaults to 50, so getEntranceType falls to its default label.
     */
    private var fromType = 50
    /**
     * Builds a fresh object on each call, so the keys clickRF and saveRF add never leak into later
     * events.
     */
    private fun newParams(): JSONObject {
        val params = JSONObject()
        params.put("entrance_type", getEntranceType())
        params.put("doc_cat", actionType())
        return params
    }

    private fun showRF() {
        val params = newParams()
        RangersApi.rangesEvent("result_view", params)
    }

    private fun clickRF(btnName: String) {
        val params = newParams()
        params.put("button_click", btnName)
        RangersApi.rangesEvent("result_click", params)
    }

    /**
     * Unlike showRF and clickRF, this adds the user-action flags and both language codes to the
     * base parameters.
     */
    private fun saveRF() {
        val params = newParams()
        params.put("is_turn", isTurn)
        params.put("is_auto", isAuto)
        params.put("is_copy_origin", isOriginCopy)
        params.put("is_copy_translate", isTargetCopy)
        params.put("is_edit_origin", isEditOrigin)
        params.put("is_rename", isRename)
        params.put("language_origin", mSourceLanguage)
        params.put("language_translate", mTargetLanguage)
        RangersApi.rangesEvent("result_submit", params)
    }

    private fun getEntranceType(): String {
        // Only 51 to 54 have their own labels. Every other value, including 50, reports the photo
        // page.
        return when (fromType) {
            51 -> {
                "首页最近文档"
            }
            52 -> {
                "文件页"
            }
            53 -> {
                "搜索结果"
            }
            54 -> {
                "文件回收页"
            }
            else -> {
                "拍照页面"
            }
        }
    }

    /**
     * eventType values outside 0 to 5 leave the empty string. For eventType 1, seconedType 0 means
     * the single-page label and any other value the multi-page label. For eventType 2, seconedType
     * 22 to 26 pick specific document labels, and anything else falls back to the ID card label.
     */
    private fun actionType(): String {
        var type = ""
        when (eventType) {
            0 -> {
                type = "拍照识字"
            }
            1 -> {
                type = if (seconedType == 0) {
                    "单张扫描"
                } else {
                    "多张扫描"
                }
            }
            2 -> {
                type = "身份证扫描"
                type = when (seconedType) {
                    22 -> {
                        "银行卡扫描"
                    }
                    23 -> {
                        "营业执照扫描"
                    }
                    24 -> {
                        "护照扫描"
                    }
                    25 -> {
                        "驾驶证扫描"
                    }
                    26 -> {
                        "行驶证扫描"
                    }
                    else -> {
                        "身份证扫描"
                    }
                }
            }
            3 -> {
                type = "拍照翻译"
            }
            4 -> {
                type = "图片转word"
            }
            5 -> {
                type = "Excel识别"
            }
        }
        return type
    }

}
