/*
 * Shows a Word or Excel document made from scanned images, rendering it in a WebView through the
 * Office online viewer. The activity reads an IntentData parcel and an entrance code from the
 * intent. If the data has no officeUrl yet, it asks OfficePresenter to convert the first image,
 * and conversionOfficeSuccess loads the returned URL. Otherwise it loads the stored URL at once
 * and saves the record. saveOffice writes a FileEntity and its HttpImage rows to ObjectBox, starts
 * a cloud upload and posts an EventBus message. RangersApi analytics events all share the fromType
 * and eventType fields.
 */
package com.talvovan.ocr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.base.RootBaseActivity
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.entity.Office
import com.talvovan.ocr.mvp.persenter.OfficePresenter
import com.talvovan.ocr.mvp.view.OfficeView
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.ocr.utils.CloudManager
import com.talvovan.ocr.utils.dateFormat
import com.talvovan.ocr.utils.rangers.RangersApi
import com.talvovan.ocr.utils.spm.spmEndPage
import com.talvovan.ocr.utils.spm.spmOnClick
import com.talvovan.ocr.utils.spm.spmStartPage
import com.talvovan.network.core.LoadingDialog
import com.talvovan.ocr.weight.TitleBar
import org.json.JSONObject

class OfficeActivity : RootBaseActivity(), OfficeView {

    companion object {
        /**
         * The document URL is appended directly after src= with no encoding, so officeUrl must
         * already be usable as a query value.
         */
        private const val viewUrl = "https://view.officeapps.live.com/op/view.aspx?src="
        private const val KEY_INTENT = "data"
        private const val KEY_FLAG = "key_flag"
        private const val KEY_FROM = "key_from"


        /**
         * These are companion fields, so they are shared by every instance. This class only reads
         * them, in saveRF.
         */
        var isTurn = false
        var isAuto = false

        /**
         * fromType picks the analytics entrance label. Any value other than 60 also shows the
         * title bar's save action.
         */
        fun start(context: Context, data: IntentData, fromType: Int) {
            val starter = Intent(context, OfficeActivity::class.java).apply {
                putExtra(KEY_INTENT, data)
                putExtra(KEY_FROM, fromType)
            }
            context.startActivity(starter)
        }

        fun trashStart(context: Context, data: IntentData) {
            val starter = Intent(context, OfficeActivity::class.java).apply {
                putExtra(KEY_INTENT, data)
                // onCreate reads this flag into fromTrash, which hides sharing, renaming and
                // saving.
                putExtra(KEY_FLAG, true)
                // A trash open always passes fromType 64, which getEntranceType reports as the
                // recycle page.
                putExtra(KEY_FROM, 64)
            }
            context.startActivity(starter)
        }

    }


    internal val titleBar: TitleBar by lazy {
        findViewById<TitleBar>(R.id.titleBar)
    }
    private val webView: WebView by lazy {
        findViewById(R.id.webView) as WebView
    }

    private val btnShare: TextView by lazy {
        findViewById<TextView>(R.id.btn_share)
    }

    internal lateinit var intentData: IntentData

    /**
     * Kept when the intent has no KEY_FROM extra. With 60 the save action stays hidden and the
     * entrance is reported as the photo page.
     */
    private var fromType = 60


    private var fromTrash = false

    private var officeUrl = ""

    private lateinit var mPresenter: OfficePresenter


    private var office: Office? = null

    /**
     * Set by the share button and reported later by saveRF.
     */
    private var isShare = false


    /**
     * Set on every rename confirm, even when the entered name is empty and the title is left
     * unchanged.
     */
    private var isRename = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_office)
        // Created before initData runs, because initData may call the presenter to convert an
        // image.
        mPresenter = OfficePresenter(this, this)

        intent?.run {
            intentData = getParcelableExtra<Parcelable>(KEY_INTENT) as IntentData
            fromType = getIntExtra(KEY_FROM, fromType)
        }

        // The activity closes before any view setup or EventBus registration when the parcel is
        // empty.
        if (EmptyUtil.isEmpty(intentData)) {
            finish()
            return
        }

        fromTrash = intent.getBooleanExtra(KEY_FLAG, false)

        // Registration depends on the BindEventBus annotation, and onDestroy uses the same check
        // to unregister.
        if (this.javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.register(this)
        }

        initView()
        initData()
        // For trash opens, initView already skipped the block that can show the right view. Hiding
        // it again here keeps it gone.
        if (fromTrash) {
            btnShare.visibility = View.GONE
            titleBar.setRightViewGone(true)
        }

        // Runs last, so the result_view event sees the final fromType and intentData.
        showRF()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }


    private fun initView() {

        titleBar.setBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick() {
                clickRF("返回")
                finish()
            }
        })



        // Without a name, the title falls back to dateFormat(). saveOffice later uses this title
        // as the file name.
        if (EmptyUtil.isNotEmpty(intentData.name)) {
            titleBar.title = intentData.name
        } else
            titleBar.title = dateFormat()

        if (!fromTrash) {
            titleBar.setTitleListener(object : TitleBar.OnClickListener {
                override fun onClick() {
                    // An empty result keeps the old title, but the rename is still counted as
                    // done.
                    RenameDialog.show(this@OfficeActivity, titleBar.title) {
                        if (it.isNotEmpty())
                            titleBar.title = it

                        isRename= true
                        clickRF("重命名确定")
                    }.setCancelClick { _, dialog ->
                        dialog.dismiss()
                        clickRF("重命名取消")
                        spmOnClick("wendang_page_click_wjjcmm_quxiao_3")
                    }.setOnTouchListener { _, motionEvent ->
                        if (motionEvent != null) {
                            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                                spmOnClick("wendang_page_click_wjjcmm_shurukuang_3")
                            }
                        }
                        false
                    }
                }
            })
            titleBar.setRightViewGone(true)

            if (fromType != 60)
                titleBar.run {
                    setRightViewGone(false)
                    setRightTextViewListener(object : TitleBar.OnClickListener {
                        override fun onClick() {
                            // Saves under the current title, then starts MainActivity of
                            // com.talvovan.superocr by explicit class name. The activity itself is
                            // not finished.
                            saveOffice()

                            clickRF("保存")


                            showToast("保存成功")
                            startActivity(Intent().apply {
                                setClassName(
                                        "com.talvovan.superocr",
                                        "com.talvovan.superocr.MainActivity"
                                )
                            })
                        }
                    })
                }
        }



        btnShare.setOnClickListener {
            // Sharing is delegated to the presenter. The flag is then set for the result_submit
            // event.
            mPresenter.share(it.context)
            isShare = true
            clickRF("分享")
            spmOnClick("result_click_fenxiang_0")
        }

        webViewSetting()
    }


    private fun webViewSetting() {
        val webSettings = webView.settings
        // Wide viewport plus overview mode fits the page to the screen width. Built-in pinch zoom
        // is on, while the on-screen zoom buttons are hidden.
        webSettings.setUseWideViewPort(true)
        webSettings.javaScriptEnabled = true
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setSupportZoom(true)
        //设置支持缩放
        webSettings.displayZoomControls = false
        webSettings.builtInZoomControls = true
        // A cached copy of the viewer page is served when one exists, and the network is used only
        // otherwise.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.domStorageEnabled = true
        //设置文件访问
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true

        webView.webViewClient = object : WebViewClient() {
            // The loading dialog from initData is cancelled here or at progress 100, whichever
            // comes first. Cancelling a second time is therefore expected.
            override fun onPageFinished(view: WebView?, url: String) {
                //页面加载完成执行
                super.onPageFinished(view, url)
                LoadingDialog.cancelDialogForLoading()
            }

            override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
            ) {
                //加载失败
                showToast("加载失败")
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (newProgress == 100) {
                    LoadingDialog.cancelDialogForLoading()
                }
            }
        }
    }

    /**
     * eventType 4 means Word and any other value means Excel, matching actionType's mapping. Only
     * the first image is converted, so imageUrls must be non-null and non-empty. The page span
     * started here is ended in onDestroy.
     */
    private fun initData() {
        LoadingDialog.showDialogForLoading(this)
        if (EmptyUtil.isEmpty(intentData.officeUrl)) {
            if (intentData.eventType == 4) {
                spmStartPage("word_jieguo_page")
                mPresenter.conversionWord(intentData.imageUrls!![0])
            } else {
                spmStartPage("excel_jieguo_page")
                mPresenter.conversionExcel(intentData.imageUrls!![0])
            }
        } else {
            webView.loadUrl(viewUrl + intentData.officeUrl)
            // An already converted document is saved as soon as it opens, which also refreshes its
            // updateDate; the recycle bin's read-only copy is not saved.
            if (!fromTrash) saveOffice()
        }
    }


    /**
     * Copies the server id and the chosen URL into intentData so that a later saveOffice stores
     * them. The conversion path itself does not save; the title bar save action does.
     */
    override fun conversionOfficeSuccess(data: Office) {
        office = data
        val url = if (intentData.eventType == 4) data.word else data.excel
        intentData.run {
            fileId = data.id
            officeUrl = url
        }
        webView.loadUrl(viewUrl + url)

    }

     /**
      * When fromId > 0, the existing record is updated: its date is refreshed, isCloud is reset to
      * 0 and it is renamed. Otherwise a new entity is built from the first image. If the lookup
      * finds nothing, no record is written, but the analytics events below still fire.
      */
     fun saveOffice() {
        val fileName = titleBar.title
        var fileEntity: FileEntity? = null

        if (intentData.fromId > 0) {
            fileEntity = ObjectBox.queryById(FileEntity::class.java, intentData.fromId)?.apply {
                updateDate = System.currentTimeMillis()
                isCloud = 0
                this.fileName = fileName
            }
        } else {
            fileEntity = FileEntity.create(
                    intentData.imageUrls!![0],
                    fileName,
                    intentData.eventType,
                    intentData.secondEventType
            )
        }

        fileEntity?.run {
            // An empty officeUrl in intentData keeps the URL already stored on the entity.
            officeUrl = if (EmptyUtil.isEmpty(intentData.officeUrl))
                this.officeUrl
            else
                intentData.officeUrl
            this.httpFileId = intentData.fileId
            imageUrls = intentData.imageUrls.toMutableList()

            // Stored images are matched to URLs by index. Example: 2 stored rows and 3 URLs means
            // rows 0 and 1 get new paths, and a third row is created and appended. Stored rows
            // beyond the URL count are left untouched.
            this.httpImage?.run {
                repeat(imageUrls.size) {
                    if (it < this.size) {
                        this[it].filePath = imageUrls[it]
                        ObjectBox.save(HttpImage::class.java, this[it])
                    } else {
                        val httpImage = HttpImage.create(imageUrls[it])
                        ObjectBox.save(HttpImage::class.java, httpImage)
                        add(httpImage)
                    }
                }
            }

            ObjectBox.save(FileEntity::class.java, this)
            // The upload runs after the local save, so it works on the persisted entity.
            CloudManager.autoCloudOne(this@OfficeActivity, this)
            // Code 10000 carries the saved entity to EventBus subscribers.
            EventBusUtils.post(EventMessage(10000, this))
        }


        // The click id differs for Word (eventType 4) and every other type.
        if (intentData.eventType == 4)
            spmOnClick("paizhaobianji_page_click_baocun_6")
        else
            spmOnClick("paizhaobianji_page_click_baocun_5")
        saveRF()
    }

    override fun showLoading() {
        LoadingDialog.showDialogForLoading(this)
    }

    override fun hideLoading() {
        LoadingDialog.cancelDialogForLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideLoading()

        // Uses the same eventType test as initData to pick the page name to end.
        if (intentData.eventType == 4) {
            spmEndPage("word_jieguo_page")
        } else {
            spmEndPage("excel_jieguo_page")
        }



        if (this.javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.unregister(this)
        }
    }

    /**
     * Every analytics event starts from these two fields: entrance label and document category.
     */
    private fun newParams() = JSONObject().apply {
        put("entrance_type", getEntranceType())
        put("doc_cat", actionType())
    }

    private fun showRF() {
        RangersApi.rangesEvent(
            "result_view",
            newParams()
        )
    }

    internal fun clickRF(btnName: String) {
        val params = newParams().apply {
            put("button_click", btnName)
        }

        RangersApi.rangesEvent("result_click", params)
    }

    /**
     * Reports the share, turn, auto and rename flags at save time.
     */
    private fun saveRF() {
        val params = newParams().apply {
            put("is_share", isShare)
            put("is_turn", isTurn)
            put("is_auto", isAuto)
            put("is_rename", isRename)
        }
        RangersApi.rangesEvent("result_submit", params)
    }

    /**
     * Only 61 to 64 have their own labels. The default 60 and any other value are reported as the
     * photo page.
     */
    private fun getEntranceType() = when (fromType) {
        61 -> {
            "首页最近文档"
        }
        62 -> {
            "文件页"
        }
        63 -> {
            "搜索结果"
        }
        64 -> {
            "文件回收页"
        }
        else -> {
            "拍照页面"
        }
    }

    /**
     * Maps eventType to a category label. Scan type 1 splits on secondEventType: 0 is single and
     * anything else is multiple. Type 2 maps codes 22 to 26 to specific card kinds, with the
     * ID-card label as the fallback. An unknown eventType gives an empty string.
     */
    private fun actionType() = when (intentData.eventType) {
        0 -> {
            "拍照识字"
        }
        1 -> {
            if (intentData.secondEventType == 0) "单张扫描" else "多张扫描"
        }
        2 -> {
            when(intentData.secondEventType) {
                22 -> "银行卡扫描"
                23 -> "营业执照扫描"
                24 -> "护照扫描"
                25 -> "驾驶证扫描"
                26 -> "行驶证扫描"
                else ->"身份证扫描"
            }
        }
        3 -> {
            "拍照翻译"
        }
        4 -> {
            "图片转word"
        }
        5 -> {
            "Excel识别"
        }
        else -> ""
    }
}
