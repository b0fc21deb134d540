/*
 * Shows the images passed in through IntentData in a ViewPager so they can be cropped and rotated,
 * then saves the crops and opens the next screen chosen by eventType. onCreate reads the extras
 * and cancels when there are no image URLs. Otherwise it builds the CropAdapter and a per-page
 * auto-recognition flag, wires the buttons in initView, and starts a timer whose seconds are
 * reported on submit. onStart asks CropPresenter for trial times, and the resulting resultData
 * decides whether Next opens the VIP page, shows a trial prompt or goes straight on. Analytics go
 * through the spm helpers and RangersApi, sharing one set of entrance and action parameters.
 */
package com.talvovan.ocr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.base.utils.showToast
import com.talvovan.network.core.LoadingDialog
import com.talvovan.ocr.abs.OnMultiClickListener
import com.talvovan.ocr.adapter.CropAdapter
import com.talvovan.ocr.base.RootBaseActivity
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.entity.Office
import com.talvovan.ocr.entity.ResultBean
import com.talvovan.ocr.entity.ResultData
import com.talvovan.ocr.entity.TrialTimesEntity
import com.talvovan.ocr.entity.UploadResp
import com.talvovan.ocr.mvp.persenter.CropPresenter
import com.talvovan.ocr.mvp.view.CropView
import com.talvovan.ocr.service.OcrService
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.ocr.utils.CountTimer
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_NEXT
import com.talvovan.ocr.utils.setStatusBarMode
import com.talvovan.ocr.utils.rangers.RangersApi
import com.talvovan.ocr.utils.spm.spmEndPage
import com.talvovan.ocr.utils.spm.spmOnClick
import com.talvovan.ocr.utils.spm.spmStartPage
import com.talvovan.ocr.weight.TipsDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 裁剪
 * */
@BindEventBus
class CropActivity : RootBaseActivity(), CropView {

    companion object {
        private const val KEY_DATA = "key_data"

        private const val KEY_FROM_TYPE = "key_from_type"

        /**
         * The caller receives RESULT_OK or RESULT_CANCELED through onActivityResult. fromType only
         * picks the entrance label in entranceType.
         */
        fun start(context: Activity, data: IntentData, fromType: Int, requestCode: Int) {
            val intent = Intent(context, CropActivity::class.java)
            intent.putExtra(KEY_DATA, data)
            intent.putExtra(KEY_FROM_TYPE, fromType)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**返回*/
    private val btnBack: TextView by lazy { findViewById(R.id.btn_back) }

    /**轮播viewpager*/
    private val viewPager: ViewPager by lazy { findViewById(R.id.viewPager) }

    /**当前页码*/
    private val tvCount: TextView by lazy { findViewById(R.id.tv_count) }

    /**自动识别*/
    private val btnAutomatic: CheckedTextView by lazy { findViewById(R.id.btn_automatic) }

    /**重做,未使用*/
    private val btnRemake: CheckedTextView by lazy { findViewById(R.id.btn_remake) }

    /**左转*/
    private val btnTurnLeft: TextView by lazy { findViewById(R.id.btn_turn_left) }

    /**右转*/
    private val btnTurnRight: TextView by lazy { findViewById(R.id.btn_turn_right) }

    /**下一步*/
    private val btnNext: TextView by lazy { findViewById(R.id.btn_next) }

    /**试用次数*/
    private val tvTrialCount: TextView by lazy { findViewById(R.id.tv_trial_count) }
    /**
     * Container for the remaining trial count. getTrialTimesSuccess shows it only for non-VIP
     * users whose count is above zero.
     */
    private val flTrialCount: FrameLayout by lazy { findViewById(R.id.fl_trial_count)}
    /**
     * getTrialTimesSuccess shows this instead of the trial count when a non-VIP user has no trials
     * left.
     */
    private val ivVip: ImageView by lazy {findViewById(R.id.iv_vip)}

    /**
     * Assigned in onCreate after the empty-list check. initView runs later, so every listener that
     * touches it sees it set.
     */
    lateinit var adapter: CropAdapter
    var imageUrls: List<String>? = null
    /**
     * Either rotate button sets this, and nothing here resets it. It is handed to the next page as
     * isTurn and reported by cropRF.
     */
    var isTurn = false
    private var data: IntentData? = null
    lateinit var mContext: Context
    /**
     * Copied from IntentData.fromType, which is separate from the fromType extra. A value of 1
     * relabels the back button.
     */
    private var dataFromType = 0

    lateinit var mPresenter: CropPresenter

    private var eventType = 0

    /**是否开启自动识别 */
    private var btnList = ArrayList<Boolean>()

    /**当前轮播position*/
    private var currentIndex = 0

    /**试用次数数据*/
    private var resultData: ResultData? = null

    /**
     * Read from KEY_FROM_TYPE with 10 as the default. Only 11 to 15 get named entrances in
     * entranceType; everything else falls to the else label.
     */
    private var fromType: Int = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStatusBarMode(this, true, android.R.color.white)
        setContentView(R.layout.activity_crop)
        mPresenter = CropPresenter(this, this)

        mContext = this;
        data = intent.getParcelableExtra(KEY_DATA);
        fromType = intent.getIntExtra(KEY_FROM_TYPE,10)
        data?.apply {
            this@CropActivity.imageUrls = this.imageUrls
            dataFromType = this.fromType
            this@CropActivity.eventType = this.eventType
        }
        spmStartPage("paizhaobianji_page")

        // A missing or empty list ends the activity as cancelled before any view is bound, so the
        // adapter, btnList and timer are never set up.
        if (imageUrls.isNullOrEmpty()) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        imageUrls?.apply {
            // The page counter appears only for more than one image. For example, three URLs show
            // "1/3".
            if (this.size > 1) {
                tvCount.visibility = View.VISIBLE
                tvCount.text = "1/" + this.size
            }
            adapter = CropAdapter(this@CropActivity, this)
            viewPager.adapter = adapter
            viewPager.currentItem = 0
            // ViewPager keeps up to 20 pages on each side of the current one attached, so pages
            // within that distance are not recreated while swiping.
            viewPager.offscreenPageLimit = 20
            // Tells the adapter the starting page; onPageSelected keeps it in step afterwards.
            adapter.setPosition(0)
        }

        // Holds one auto-recognition flag per image, all false at first. It is indexed by
        // currentIndex so each page keeps its own toggle.
        btnList.clear()
        for (i in imageUrls!!.indices) {
            btnList.add(false)
        }
        initView()
        pageRF()

        // countTime is updated through the callback below, and onStop cancels the timer. The
        // property is initialised at construction, so it exists before onCreate runs.
        timer.start()
    }

    /**计时器*/
    private val timer = CountTimer(object : CountTimer.Callback {
        // Overwrites countTime with the seconds elapsed; cropRF sends whatever value is current at
        // submit.
        override fun result(second: Long) {
            countTime = second
        }
    })

    private var countTime: Long = 0

    /**获取试用次数*/
    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so returning from the VIP page refreshes resultData and the trial
        // badges.
        mPresenter.getTrialTimes(modelType)
    }

    private fun initView() {
        // For dataFromType 1 the back button reads "重选" instead of its layout text.
        if(dataFromType == 1){
            btnBack.text = "重选"
        }

        btnBack.setOnClickListener {
            clickRF("返回")
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        btnAutomatic.setOnClickListener {
            // The label names what the next tap does; while checked it reads "全选". Tapping a
            // checked button reports "全选", unchecks it and relabels it "自动识别". An unchecked button
            // does the reverse.
            if (btnAutomatic.isChecked) {
                btnAutomatic.text = "自动识别"
                clickRF("全选")
            } else {
                btnAutomatic.text = "全选"
                clickRF("自动识别")
            }
            btnAutomatic.isChecked = !btnAutomatic.isChecked
            // Event types 4 and 5 map to suffixes _6 and _5; any other uses eventType + 1. For
            // example, eventType 0 and null data both give _1. The rotate and next handlers use
            // the same mapping.
            when (data?.eventType) {
                4 -> spmOnClick("paizhaobianji_page_click_zidongshibie_6")
                5 -> spmOnClick("paizhaobianji_page_click_zidongshibie_5")
                else -> spmOnClick("paizhaobianji_page_click_zidongshibie_${(data?.eventType ?: 0) + 1}")
            }
            // The new state goes to the adapter and into btnList, so onPageSelected can restore it
            // when the user swipes back.
            adapter.automaticRecognition(btnAutomatic.isChecked)
            btnList[currentIndex] = btnAutomatic.isChecked

        }
        btnTurnLeft.setOnClickListener {
            adapter.turnLeft()
            isTurn = true
            when (data?.eventType) {
                4 -> spmOnClick("paizhaobianji_page_click_zuozhuan_6")
                5 -> spmOnClick("paizhaobianji_page_click_zuozhuan_5")
                else -> spmOnClick("paizhaobianji_page_click_zuozhuan_${(data?.eventType ?: 0) + 1}")
            }
            clickRF("左转")
        }
        btnTurnRight.setOnClickListener {
            adapter.turnRight()
            isTurn = true
            when (data?.eventType) {
                4 -> spmOnClick("paizhaobianji_page_click_youzhuan_6")
                5 -> spmOnClick("paizhaobianji_page_click_youzhuan_5")
                else -> spmOnClick("paizhaobianji_page_click_youzhuan_${(data?.eventType ?: 0) + 1}")
            }
            clickRF("右转")
        }
        btnNext.setOnClickListener(object : OnMultiClickListener(){
            override fun onMultiClick(v: View) {
                // While resultData is still null, nothing is opened, but the analytics below still
                // fire.
                resultData?.let {
                    if(!it.vip){
                        // A non-VIP user with zero trials goes to the VIP page and returns before
                        // any analytics. With trials left, the user sees a dialog whose "try once"
                        // button continues. VIP users continue at once.
                        if(it.count ==0){
                            //vip开通
                            goOpenVip()
                            return
                        }else{
                            //show TipDialog
                            showTipDialog(it.count)
                        }
                    }else{
                        toJumpPage()
                    }
                }
                clickRF("下一步")
                cropRF()
                when (data?.eventType) {
                    4 -> spmOnClick("paizhaobianji_page_click_xiayibu_6")
                    5 -> spmOnClick("paizhaobianji_page_click_xiayibu_5")
                    else -> spmOnClick("paizhaobianji_page_click_xiayibu_${(data?.eventType ?: 0) + 1}")
                }
            }
        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Updates the counter, moves the adapter and currentIndex, then restores this
                // page's toggle and its matching label.
                tvCount.text = (position + 1).toString() + "/" + imageUrls?.size
                adapter.setPosition(position)
                currentIndex = position
                btnAutomatic.isChecked = btnList[currentIndex]
                if (btnAutomatic.isChecked) {
                    btnAutomatic.text = "全选"
                } else {
                    btnAutomatic.text = "自动识别"
                }
            }
        })
    }

    /**试用提示弹窗*/
    private fun showTipDialog(count:Int) {
        // Logs the dialog view before it is shown; the clicks are logged separately by tryItClick.
        tryIt()
        TipsDialog(this@CropActivity)
            .setContent("该服务为VIP会员专享服务 普通会员一天可试用${count} 次")
            .setNegativeListener(object : TipsDialog.OnClickListener {
                // The negative button is the "try once" path: it saves and opens the next page
                // through toJumpPage.
                override fun onClick(dialog: TipsDialog) {
                    toJumpPage()
                    tryItClick("试用一次")
                    dialog.dismiss()
                }
            })
            .setPositiveListener(object : TipsDialog.OnClickListener {
                override fun onClick(dialog: TipsDialog) {
                    dialog.dismiss()
                    // The VIP page opens only when OcrService still reports a non-VIP user;
                    // otherwise the dialog simply closes.
                    if(!OcrService.isVip()){
                        tryItClick("开通vip")
                        goOpenVip()
                    }
                }
            }).show()
    }


    /**开通Vip*/
    private fun goOpenVip() {
        // Posts EventMessage 10001 before leaving. The VIP screen is addressed by an explicit
        // package and class name rather than a class reference, and the extras tell it where the
        // visit came from.
        EventBusUtils.post(EventMessage<Any>(10001))
        startActivity(Intent().apply {
            setClassName("com.talvovan.superocr", "com.talvovan.superocr.mine.VipActivity")
            //通知吊起vip主页的来源
            putExtra("FROM_PAGE", 6)
            putExtra("VIEW_TYPE", VIP_VIEW_TYPE_NEXT)
        })
    }

    /**跳转下一页*/
    private fun toJumpPage() {
        // Runs only when IntentData is present. Saving is launched on Dispatchers.IO in
        // GlobalScope, which is not tied to this activity's lifecycle.
        data?.apply {
            GlobalScope.launch(context = Dispatchers.IO) {
                adapter.save(object : CropAdapter.SaveAllCallback {
                    // save calls back on an IO thread; the pages are started on the UI thread.
                    override fun successed() = runOnUiThread {
                        // The when reads IntentData's eventType. 3 opens translation with request
                        // code 50, 1 opens color editing, and 0 opens display with request code
                        // 40. Other values not listed below do nothing.
                        when (eventType) {
                            3 -> {
                                TranslateActivity.isAuto = btnAutomatic.isChecked
                                TranslateActivity.isTurn = isTurn
                                TranslateActivity.start(mContext, this@apply, 50)
                            }
                            1 -> {
                                // Scan (1) and certificate (2) charge a trial through the
                                // presenter before moving on; the other branches do not.
                                mPresenter.trialDeduction(modelType)
                                ColorEditActivity.isAuto = btnAutomatic.isChecked
                                ColorEditActivity.isTurn = isTurn
                                ColorEditActivity.start(mContext, this@apply)
                            }
                            0 -> {
                                DisplayActivity.isAuto = btnAutomatic.isChecked
                                DisplayActivity.isTurn = isTurn
                                DisplayActivity.start(mContext, this@apply, 40)
                            }
                            2 -> {
                                mPresenter.trialDeduction(modelType)
                                CertificateDisplayActivity.isAuto = btnAutomatic.isChecked
                                // The certificate flow returns to the caller with RESULT_OK
                                // instead of opening a new page here.
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                            4 ->{
                                this@CropActivity.imageUrls?.let {
                                    // Word and Excel conversion send only the first image URL. The
                                    // next page opens later, from conversionOfficeSuccess.
                                    mPresenter.conversionWord(it[0])
                                }
                            }
                            5 ->{
                                this@CropActivity.imageUrls?.let {
                                    mPresenter.conversionExcel(it[0])
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 当点击返回键时
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    //===========================rangers=============================//

    /**埋点公共参数 **/
    private fun newParams(): JSONObject {
        // Every analytics event starts from these two string fields, so entranceType and
        // actionType must stay valid for any fromType and eventType.
        return JSONObject().apply {
            put("entrance_type",entranceType)//页面入口 字符类型
            put("take_cat",actionType())//操作类型  字符类型
        }
    }

    /**页面埋点 **/
    private fun pageRF() = RangersApi.rangesEvent("tailor_view", newParams())
    /**点击埋点*/
    private fun clickRF(btn:String){
        RangersApi.rangesEvent("tailor_click", newParams().apply {
            put("button_click",btn)//点击按钮  字符
        })
    }

    /**裁切提交埋点*/
    private fun cropRF(){
        RangersApi.rangesEvent("tailor_submit", newParams().apply {
            // is_turn is true once any page has been rotated in either direction.
            put("is_turn",isTurn) //枚举,当图片在选片页有旋转则为true,否则是false
            put("is_auto",btnAutomatic.isChecked) //枚举,是否自动识别,true or false
            // The seconds counted by the timer since onCreate, as last reported by its callback.
            put("tailor_totaltime",countTime) //时长,整形:单位为秒
        })
    }

    /**试用弹窗页面埋点*/
    private fun tryIt() {
        RangersApi.rangesEvent("free_popup_view", newParams())
    }

    /**试用弹窗点击埋点*/
    private fun tryItClick(btnName: String) {
        RangersApi.rangesEvent("free_popup_click", newParams().apply {
            put("button_click",btnName)//点击按钮
        })
    }

    /**获取页面入口 */
    private val entranceType: String
        get() {
            // Maps the entrance code to a label; the default 10 and any unknown code give "拍照页".
            return when (fromType) {
                11 -> "证件展示页"
                12 -> "图片列表页"
                13 -> "PDF列表页"
                14 -> "首页最近文档"
                15 -> "文件页"
                //其他
                else -> "拍照页"
            }
        }

    /**获取操作类型*/
    private fun actionType(): String {
        // For types 1 and 0, secondEventType 0 picks the first label and any other value the
        // second. Certificate labels cover secondEventType 21 to 26, and unknown values give an
        // empty string.
        return when (data?.eventType) {
            3 -> "拍照翻译"
            4 -> "图片转word"
            5 -> "Excel识别"
            1 -> if (data?.secondEventType == 0) "单张扫描" else "多张扫描"
            0 -> if (data?.secondEventType == 0) "印刷体" else "手写体"
            2 -> when (data?.secondEventType) {
                21 -> "身份证扫描"
                22 -> "银行卡扫描"
                23 -> "营业执照扫描"
                24 -> "护照扫描"
                25 -> "驾驶证扫描"
                26 -> "行驶证扫描"
                else -> ""
            }
            else -> ""
        }
    }

    override fun getTrialTimesSuccess(data: TrialTimesEntity) {
        (data.data as ResultBean).apply {
            resultData = this.result
            // VIP users see neither badge. Non-VIP users see the count when it is above zero and
            // the VIP icon otherwise.
            if(!this.result.vip){
                if(this.result.count >0){
                    flTrialCount.visibility =View.VISIBLE
                    tvTrialCount.text = this.result.count.toString()
                }else{
                    ivVip.visibility=View.VISIBLE
                }
            }
        }

    }

    override fun getIdentifySuccess(result: UploadResp) {

    }

    override fun conversionOfficeSuccess(result: Office) {
        data?.apply {
            // Event type 4 takes the Word URL and any other the Excel URL. The URL and file id are
            // written into IntentData before it is passed on with request code 60.
            officeUrl = if(this.eventType == 4) result.word else result.excel
            fileId = result.id
            OfficeActivity.isAuto = btnAutomatic.isChecked
            OfficeActivity.isTurn = isTurn
            OfficeActivity.start(this@CropActivity, this, 60)
        }
    }

    override fun onError(string: String?) {
        // A null message shows an empty toast.
        showToast(string?:"")
    }

    override fun showLoading() {
        LoadingDialog.showDialogForLoading(this)
    }

    override fun hideLoading() {
        LoadingDialog.cancelDialogForLoading()
    }

    override fun onStop() {
        super.onStop()
        // Stops the timer when the activity leaves the screen.
        timer.cancel()
    }

    /**模块类型*/
    private val modelType: String
        get() {
            // Sent to getTrialTimes and trialDeduction to name the module; unknown event types
            // fall back to "image2text".
            return when (data?.eventType) {
                3 -> "translation"
                0 -> "image2text"
                // Scan (1) is "scanbot" and every certificate (2, secondEventType 21-26) is
                // "certificates".
                1 -> "scanbot"
                2 -> "certificates"
                4 -> "image2word"
                5 -> "image2excel"
                else -> "image2text"
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the page timing opened in onCreate with the same page name.
        spmEndPage("paizhaobianji_page")
    }
}
