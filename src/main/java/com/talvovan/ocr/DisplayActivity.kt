/*
 * Shows the OCR result for one image: the recognized text sits in an editable field, and a
 * proofreading toggle shows the source image beside it. onCreate reads an IntentData extra and
 * takes the first image path. It shows the text stored in that extra, or compresses the image with
 * Luban, posts it to a print or handwriting recognition endpoint, and joins the returned lines
 * into the field. The shared `content` string follows every edit through a TextWatcher. The save
 * action writes it into a FileEntity, queues that entity for cloud upload and posts it on the
 * event bus. Each button reports an analytics event built by newParams, and a trash flag makes the
 * screen read-only.
 */
package com.talvovan.ocr

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bytedance.applog.tracker.Tracker
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.base.utils.showToast
import com.talvovan.base.weight.dialog.CommonDialogBuilder
import com.talvovan.ocr.base.RootBaseActivity
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.Content
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.entity.UploadResp
import com.talvovan.ocr.entity.getLanguageType
import com.talvovan.ocr.http.ApiRetrofit
import com.talvovan.ocr.http.BaseObserver
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.ocr.utils.CloudManager
import com.talvovan.ocr.utils.SaveCallback
import com.talvovan.ocr.utils.dateFormat
import com.talvovan.ocr.utils.getBitmap
import com.talvovan.ocr.utils.rangers.RangersApi
import com.talvovan.ocr.utils.saveToSDCard
import com.talvovan.ocr.utils.setStatusBarMode
import com.talvovan.ocr.utils.spm.spmEndPage
import com.talvovan.ocr.utils.spm.spmOnClick
import com.talvovan.ocr.utils.spm.spmOnCustomEvent
import com.talvovan.ocr.utils.spm.spmStartPage
import com.talvovan.network.core.LoadingDialog
import com.talvovan.ocr.weight.TitleBar
import com.ortiz.touchview.TouchImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class DisplayActivity : RootBaseActivity() {

    /**
     * Extra keys read in onCreate and initView; the companion start functions write the same
     * literal strings, so changing one side alone breaks the lookup.
     */
    private val KEY_DATA = "key_data"
    private val KEY_FLAG = "key_flag"
    private val KEY_FROM = "key_from"


    private val titleBar by lazy { findViewById<TitleBar>(R.id.titleBar) }
    private val llShowImg by lazy { findViewById<LinearLayout>(R.id.ll_showImg) }
    private val ivContent by lazy { findViewById<TouchImageView>(R.id.iv_content) }
    private val tvContent by lazy { findViewById<EditText>(R.id.tv_content) }
    private val btnCopy by lazy { findViewById<TextView>(R.id.tv_copy) }
    private val btnCheck by lazy { findViewById<CheckedTextView>(R.id.tv_check) }
    private val llEdit by lazy { findViewById<LinearLayout>(R.id.ll_edit) }

    /**
     * Path of the first entry in intentData.imageUrls, or empty when no IntentData extra arrived;
     * it feeds the bitmap, the recognition upload and a newly created FileEntity.
     */
    internal var imageUrl = ""
    private var languageType = ""
    private var textType = 0//词汇类型 0.印刷 1.手写
    /**
     * Set from KEY_FLAG in initView; only trashStart puts that flag in the intent.
     */
    private var fromTrash = false
    private lateinit var context:Context
    internal var intentData:IntentData?=null
    internal var bitmap:Bitmap?=null
    /**
     * Current text of the screen: seeded from the intent, replaced by showContent and overwritten
     * on every keystroke by the TextWatcher; saving is refused while it is empty.
     */
    public var content: String = ""
    /**
     * Reported as is_copy_origin in saveRF; once a copy happens it stays true for the life of this
     * activity.
     */
    private var isCopy = false//复制
    internal var isRename = false//是否重命名

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarMode(this, true, android.R.color.white)
        setContentView(R.layout.activity_display)
        // Registration depends on the BindEventBus annotation, and onDestroy repeats the same
        // check, so register and unregister always happen as a pair.
        if (this.javaClass.isAnnotationPresent(BindEventBus::class.java)) EventBusUtils.register(this)
        context = this
        spmStartPage("shizi_jieguo_page")
        // initView runs before intentData and fromType are read, which works because its listeners
        // only read them when clicked; the date title it sets is replaced just below.
        initView()
        intentData = intent.getParcelableExtra(KEY_DATA) as IntentData?
        fromType = intent.getIntExtra(KEY_FROM,40)
        intentData?.let { data ->
            val images = data.imageUrls
            languageType = data.languageType
            // secondEventType also serves as textType: 0 selects the print endpoint, and any other
            // value selects the handwriting endpoint.
            textType = data.secondEventType
            content = data.content

            // Only the first image is displayed and sent for recognition, although every path is
            // kept on save.
            if (images.isNotEmpty()) {
                imageUrl = images[0]
            } else {
                finish()
            }
            // A document without a name gets the current formatted date as its title.
            if(EmptyUtil.isEmpty(data.name)){
                titleBar.setTitle(dateFormat())
            }else{
                titleBar.setTitle(data.name)
            }
        }
        // A null bitmap leaves the image empty and also makes the save click do nothing, because
        // the save logic runs inside bitmap?.let.
        bitmap = getBitmap(imageUrl)
        bitmap?.let {
            ivContent.setImageBitmap(it)
        }
        // Stored text, as when an existing document is reopened, skips the network call; empty
        // text starts compression and recognition.
        if(EmptyUtil.isNotEmpty(content)){
            tvContent.setText(content)
        }else{
            getIdentifyContent()
        }
        // The watcher is attached after the initial setText, so loading stored text does not fire
        // it; the later setText in showContent does fire it, with the same value.
        tvContent.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                content = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Sends the result_view event once per onCreate.
        showRF()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the save button, which the save click disables to block repeated taps.
        titleBar.getRightView().isEnabled = true
    }

    private fun initView() {
        titleBar.setTitle(dateFormat())
        titleBar.setBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick() {
                back()
                clickRF("返回")
            }
        })
        // In trash mode the edit bar and save button are hidden and the field is disabled; the
        // rename and save listeners are never installed.
        fromTrash = intent.getBooleanExtra(KEY_FLAG, false)
        if (fromTrash) {
            llEdit.visibility = View.GONE
            titleBar.setRightViewGone(true)
            tvContent.isEnabled = false
        } else {
            titleBar.setTitleListener(object : TitleBar.OnClickListener {
                override fun onClick() {
                    clickRF("重命名")
                    spmOnCustomEvent("wendang_page_custom_wjjcmm_3")
                    // Rename dialog built with the builder's type "5" input layout; the positive
                    // callback receives the typed text as data.
                    CommonDialogBuilder(this@DisplayActivity)
                        .withType("5")
                        .withTitle("重命名")
                        .withTitleBlod(true)
                        .withTitleColor(this@DisplayActivity.resources.getColor(R.color.color_19191A))
                        .withTitleSize(17f)
                        .withCancleColor(this@DisplayActivity.resources.getColor(R.color.color_313233))
                        .withCancleSize(17f)
                        .withNegative("取消", { _, dialog ->
                            dialog!!.dismiss()
                            clickRF("重命名取消")
                            spmOnClick("wendang_page_click_wjjcmm_quxiao_3")
                        })
                        .withInputHint("请输入名称")
                        .withInpputSize(16f)
                        .withInputColor(this@DisplayActivity.resources.getColor(R.color.color_292F33))
                        .withInputHintColor(this@DisplayActivity.resources.getColor(R.color.color_C4C7CC))
                        .withInputBgColor(this@DisplayActivity.resources.getColor(R.color.color_F2F3F5))
                        .withInputClick(View.OnTouchListener { _, event ->
                            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                                spmOnClick("wendang_page_click_wjjcmm_shurukuang_3")
                            }
                            false
                        })
                        .withConfirmColor(this@DisplayActivity.resources.getColor(R.color.color_18191A))
                        .withConfirmSize(17f)
                        .withConfirmBlod(true)
                        .withPositive("确定", { _, dialog, data ->
                            spmOnClick("wendang_page_click_wjjcmm_queren_3")
                            clickRF("重命名确定")
                            // The flag is set before the name is checked, so a rejected empty name
                            // still counts as a rename in result_submit.
                            isRename = true
                            // A null result is treated as an empty string; the cast assumes the
                            // dialog passes a String.
                            val string = (data ?: "") as String
                            if (EmptyUtil.isEmpty(string)) {
                                showToast("名称不能为空")
                            } else {
                                // Only the title bar changes here; the new name reaches storage
                                // when save reads titleBar.getTitle().
                                titleBar.setTitle(string)
                                dialog!!.dismiss()
                            }
                        })
                        .show()
                }
            })
            titleBar.setRightTextViewListener(object : TitleBar.OnClickListener {
                override fun onClick() {
                    // Disabled first so a second tap cannot save twice; it is enabled again on
                    // empty content or in onResume.
                    titleBar.rightView.isEnabled = false
                    bitmap?.let {
                        val name = titleBar.getTitle()
                        // Because let is inline, this return leaves onClick entirely, so the save
                        // analytics click at the end is skipped as well.
                        if(EmptyUtil.isEmpty(content)){
                            titleBar.rightView.isEnabled = true
                            return
                        }
                        var data:FileEntity?=null
                        intentData?.let {
                            val fromId = it.fromId
                            // A positive fromId means an existing record: it is reloaded, renamed,
                            // marked with isCloud = 0 and given a new update time. Otherwise a new
                            // entity is created and given fromId as its id.
                            if(fromId>0){
                                // If no record has that id, data stays null and the entity and
                                // image writes below are skipped.
                                data = ObjectBox.queryById(FileEntity::class.java,fromId)
                                data?.let {
                                    it.fileName = name
                                    it.isCloud = 0
                                    it.updateDate = System.currentTimeMillis()
                                }
                            }else{
                                data = FileEntity.create(imageUrl,name,it.eventType,it.secondEventType)
                                data?.id = fromId
                            }
                            data?.let { d ->
                                d.imageUrls = it.imageUrls.toMutableList()
                                d.content = content
                                val httpImage = d.httpImage
                                httpImage?.let {
                                    // Pairs HttpImage records with paths by index: existing
                                    // records get their path rewritten and extra paths get new
                                    // records. Example: 2 records and 3 paths update indices 0 and
                                    // 1 and create one for index 2. Surplus records are left
                                    // untouched, and a null httpImage list skips the loop.
                                    for(i in 0 until d.imageUrls.size){
                                        if(i<httpImage.size){
                                            httpImage[i].filePath = d.imageUrls[i]
                                            ObjectBox.save(HttpImage::class.java,httpImage[i])
                                        }else{
                                            val create = HttpImage.create(d.imageUrls[i])
                                            ObjectBox.save(HttpImage::class.java,create)
                                            httpImage.add(create)
                                        }
                                    }
                                }
                                // The entity is stored after its image records, then handed to
                                // cloud sync and posted as EventMessage code 10000 for other
                                // screens.
                                ObjectBox.save(FileEntity::class.java,d)
                                CloudManager.autoCloudOne(this@DisplayActivity,d)
                                EventBusUtils.post(EventMessage(10000,d))
                            }
                        }
                        // The analytics and the success toast run whether or not an entity was
                        // written.
                        saveRF()
                        clickRF("保存")
                        showToast("保存成功")
                        // Writes the bitmap through the saveToSDCard extension, then opens
                        // MainActivity by explicit package and class name.
                        it.saveToSDCard(object : SaveCallback {
                            // The callback comes on an IO thread; MainActivity starts on the UI thread.
                            override fun callback(file: File) = runOnUiThread {
                                startActivity(Intent().apply {
                                    setClassName("com.talvovan.superocr", "com.talvovan.superocr.MainActivity")
                                })
                            }
                        })
                    }
                    // Reached after every save tap except the empty-content return above.
                    spmOnClick("paizhaobianji_page_click_baocun_1")
                }
            })
        }
        btnCopy.setOnClickListener {
            Tracker.onClick(it)
            val clipboard =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the trimmed text of the field itself, not the `content` field.
            clipboard.text = tvContent.text.trim()
            Toast.makeText(this, "已复制到剪切板", Toast.LENGTH_SHORT).show()

            // The copy event name depends on whether proofreading mode is on.
            if(btnCheck.isChecked){
                spmOnClick("shizi_jieguo_page_click_fuzhi2")
            }else{
                spmOnClick("shizi_jieguo_page_click_fuzhi")
            }
            clickRF("复制")
            isCopy = true
        }
        btnCheck.setOnClickListener {
            Tracker.onClick(it)
            // The checked state is flipped by hand here; the text and image panel visibility below
            // follow the new state.
            btnCheck.isChecked = !btnCheck.isChecked
            if (btnCheck.isChecked) {
                llShowImg.visibility = View.VISIBLE
                btnCheck.text = resources.getString(R.string.un_check)
                clickRF("校对")
                spmOnClick("shizi_jieguo_page_click_jiaodui")
            } else {
                llShowImg.visibility = View.GONE
                btnCheck.text = resources.getString(R.string.check)
                clickRF("取消校对")
                spmOnClick("shizi_jieguo_page_click_tuichujiaodui")
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the ACTION_DOWN of Back is consumed, so the two-step back() runs once per press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            back()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Back first closes the proofreading image panel, and only a second back finishes the screen.
     */
    private fun back() {
        if (llShowImg.visibility == View.VISIBLE) {
            llShowImg.visibility = View.GONE
        } else {
            finish()
        }
    }

    private fun getIdentifyContent() {
        val file = File(imageUrl)
        // The loading dialog spans only the compression; onSuccess dismisses it before the
        // recognition request, so no dialog shows while waiting for the server.
        Luban.with(context).load(file)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                    showProgress()
                }

                override fun onSuccess(file: File?) {
                    dismissProgress()
                    Log.e("OCR", "file size")
                    val builder = MultipartBody.Builder()
                    // The compressed file goes in the "file" form part with an image/png type,
                    // whatever its real format.
                    val requestBody = RequestBody.create("image/png".toMediaTypeOrNull(), file!!)
                    builder.addFormDataPart("file", file.name, requestBody)
                    builder.setType(MultipartBody.FORM)
                    // Print recognition adds a languageType part taken from getLanguageType, or an
                    // empty string when that is null; handwriting sends only the file.
                    if (textType == 0) {
                        builder.addPart(
                            MultipartBody.Part.createFormData(
                                "languageType",
                                languageType.getLanguageType() ?: "")
                        )
                        getPrintIdentify(builder.build())
                    } else {
                        getHandwritingIdentity(builder.build())
                    }
                }

                override fun onError(e: Throwable?) {
                    dismissProgress()
                    Toast.makeText(context, "识别失败", Toast.LENGTH_SHORT).show()
                }
            })
            .launch()
    }

    private fun getPrintIdentify(body: MultipartBody) {
        // The request runs on the IO scheduler and the result comes back on the main thread, so
        // showContent can update views.
        ApiRetrofit.apiService.printRecognition(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<UploadResp>() {
                override fun onSuccess(t: UploadResp?) {
                    // A null data or ocr list reaches showContent as null and leaves the text
                    // unchanged.
                    showContent(t!!.data?.ocr)
                }

                override fun onError(msg: String?) {
                    Toast.makeText(context, msg ?: "识别失败", Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun getHandwritingIdentity(body: MultipartBody) {
        ApiRetrofit.apiService.handwritingRecognition(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<UploadResp>() {
                override fun onSuccess(o: UploadResp?) {
                    showContent(o!!.data?.ocr)
                }

                override fun onError(msg: String?) {
                    Toast.makeText(context, msg ?: "识别失败", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Appends a newline after each line, so "ab" and "cd" become "ab\ncd\n". A null list changes
     * nothing, and an empty list clears the field to "".
     */
    private fun showContent(data: ArrayList<Content>?) {
        if (data == null) return
        val stringBuilder = StringBuilder()
        for (i in data.indices) {
            stringBuilder.append(data[i].text).append("\n")
        }
        // Set directly as well as through setText; the TextWatcher would assign the same string.
        content = stringBuilder.toString()
        tvContent.setText(stringBuilder.toString())
    }

    override fun onDestroy() {
        if (this.javaClass.isAnnotationPresent(BindEventBus::class.java)) EventBusUtils.unregister(this)
        super.onDestroy()
        // The page-end event is sent after super.onDestroy.
        spmEndPage("shizi_jieguo_page")
    }

    private fun showProgress() {
        // Skips the dialog when the activity is already finishing, since a dialog cannot be shown
        // on a finishing window.
        if (!this.isFinishing) {
            LoadingDialog.showDialogForLoading(this)
        }
    }

    private fun dismissProgress() {
        LoadingDialog.cancelDialogForLoading()
    }

    /**
     * Base parameters shared by every analytics event: the entrance label from fromType and the
     * document label from intentData.
     */
    private fun newParams():JSONObject{
        return JSONObject().apply {
            put("entrance_type", getEntranceType())
            put("doc_cat", actionType())
        }
    }
    private fun showRF(){
        RangersApi.rangesEvent("result_view",newParams())
    }

    internal fun clickRF(btnName:String){
        val params = newParams()
        params.put("button_click",btnName)
        RangersApi.rangesEvent("result_click",params)
    }

    internal fun saveRF(){
        val params = newParams()
        // isTurn and isAuto are companion flags set outside this activity and read at save time.
        params.put("is_turn",isTurn)
        params.put("is_auto",isAuto)
        params.put("is_copy_origin",isCopy)
        params.put("is_compare",btnCheck.isChecked)
        params.put("is_rename",isRename)
        RangersApi.rangesEvent("result_submit",params)
    }
    /**
     * Defaults to 40, the same default onCreate passes to getIntExtra; unknown values map to the
     * same entrance label as 40.
     */
    private var fromType=40

    companion object{
        /**
         * Companion state is shared by every DisplayActivity instance for the life of the process,
         * not reset per screen.
         */
        var isTurn:Boolean = false
        var isAuto:Boolean = false
        /**
         * Normal entry: with no key_flag the screen is editable, and fromType picks the entrance
         * label.
         */
        fun start(context: Context, data: IntentData,fromType:Int){
            context.startActivity(
                Intent(
                    context,
                    DisplayActivity::class.java
                ).apply {
                    putExtra("key_data", data)
                    putExtra("key_from", fromType)
                })
        }

        /**
         * Trash entry: sets the read-only flag and fixes the source to 44, the trash page label.
         */
        fun trashStart(context: Context, data: IntentData){
            context.startActivity(
                Intent(context, DisplayActivity::class.java).apply {
                    putExtra("key_data", data)
                    putExtra("key_flag", true)
                    putExtra("key_from", 44)
                })
        }
    }

    /**
     * Maps the source codes 40–44 to their entrance labels, and any other value to the same label
     * as 40.
     */
    private fun getEntranceType():String{
        return when(fromType){
            40->{
                "拍照页面"
            }
            41->{
                "首页最近文档"
            }
            42->{
                "文件页"
            }
            43->{
                "搜索结果"
            }
            44->{
                "文件回收页"
            }
            else->{
                "拍照页面"
            }
        }
    }

    /** 识别类型*/
    private fun actionType():String{
        // eventType 1 splits on secondEventType 0 for single scan and any other value for
        // multiple. eventType 2 maps secondEventType 21–26 to card types and falls back to the
        // ID-card label. A null or unknown eventType gives an empty string.
        return when(intentData?.eventType){
            0->{
                "拍照识字"
            }
            1->{
                if(intentData?.secondEventType==0){
                    "单张扫描"
                }else{
                    "多张扫描"
                }
            }
            2->{
                when(intentData?.secondEventType){
                    21->{
                        "身份证扫描"
                    }
                    22->{
                        "银行卡扫描"
                    }
                    23->{
                        "营业执照扫描"
                    }
                    24->{
                        "护照扫描"
                    }
                    25->{
                        "驾驶证扫描"
                    }
                    26->{
                        "行驶证扫描"
                    }
                    else->{
                        "身份证扫描"
                    }
                }
            }
            3->{
                "拍照翻译"
            }
            4->{
                "图片转word"
            }
            5->{
                "Excel识别"
            }
            else->{
                ""
            }
        }
    }
}
