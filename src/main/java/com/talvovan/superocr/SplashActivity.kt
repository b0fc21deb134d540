/*
 * Runs the launch screen. It matches the push setting to the system notification permission and
 * requires acceptance of the user agreement and privacy policy. It then requests storage and
 * phone-state permissions before opening MainActivity. initData reads the stored agreement flag
 * and version: a first launch shows the consent dialog, and a returning user's version goes to the
 * server through getPrivacyVersion, which either shows an update notice or falls through to
 * setPermissions. Declining opens an exit dialog that either loops back to the same checks or ends
 * the process, and each permission answer is reported with the time read from a CountTimer.
 */
package com.talvovan.superocr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View

import com.talvovan.base.BaseActivity
import com.talvovan.base.BaseApplication
import com.talvovan.base.utils.NotificationUtils
import com.talvovan.base.utils.PushHelper
import com.talvovan.base.utils.SpHelper
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.ocr.service.OcrService
import com.talvovan.ocr.utils.CountTimer
import com.talvovan.ocr.utils.runInCatch
import com.talvovan.ocr.utils.fullScreen
import com.talvovan.ocr.utils.isPermissionsGranted
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.ocr.utils.rangers.RangersApi
import com.talvovan.ocr.utils.rangers.RangersManager
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.entity.PrivacyEntity
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.global.EvnConfig
import com.talvovan.superocr.utils.ChannelUtil
import com.talvovan.superocr.utils.NiuShuImeiUploadUtils
import com.talvovan.superocr.utils.spmAuthorization
import com.talvovan.superocr.utils.spmEndPage
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmOnCustomEvent
import com.talvovan.superocr.utils.spmStartPage
import com.talvovan.superocr.widget.AgreementDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.quatatec.plus.statistic.utils.XNPermissionType
import com.quatatec.statistic.NiuDataAPI

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

class SplashActivity : BaseActivity() {

    /**
     * Latest second count passed to the timer callback; stays 0 until the timer started in
     * requestPermissions reports, and authRF sends the current value as answer_time.
     */
    private var time: Long = 0L
    /**
     * Started only in requestPermissions and cancelled in onDestroy; its only effect here is
     * updating time.
     */
    private val timer = CountTimer(object : CountTimer.Callback {
        override fun result(second: Long) {
            time = second
        }
    })
    /**
     * Set in initData and read by every agreement link's click handler to build the URL query;
     * reading it before initData has run would throw UninitializedPropertyAccessException.
     */
    private lateinit var channel: String

    override fun getLayoutResId() = R.layout.activity_splash

    /**
     * A stored push opt-in only takes effect when notifications can be shown; when they cannot,
     * push is closed and the stored flag is forced to false, so a later launch also closes push
     * even if notifications were re-enabled.
     */
    override fun initView() {
        fullScreen()
        spmStartPage("qidong_page")
        val canShowNotification = NotificationUtils.canShowNotification(this)
        if (canShowNotification){
            val isPush = SpHelper.get("sp_key_push", false) as Boolean
            if (isPush){
                PushHelper.openPush(this)
            }else{
                PushHelper.closePush(this)
            }
        }else{
            PushHelper.closePush(this)
            SpHelper.put("sp_key_push", false)
        }
    }
    /**
     * Checks the same two permissions that requestPermissions asks for; setPermissions uses the
     * result to choose between prompting and navigating directly.
     */
    private fun isGranted(): Boolean {
        return isPermissionsGranted(arrayOf( Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE))
    }

    /**
     * Called once the consent checks finish. With permissions already held it waits 1.5 s on the
     * main thread, then opens MainActivity and finishes this one; otherwise requestPermissions
     * takes over and performs the same navigation itself.
     */
    fun setPermissions() {
        if (!isGranted()){
            //请求存储和电话权限
            requestPermissions()
        }else{
            GlobalScope.launch(Dispatchers.Main) {
                //延时
                delay(1500)
                startActivity(Intent(mContext,MainActivity::class.java))
                finish()
                cancel()
            }
        }
    }

    /**
     * Returns early if the activity is already destroyed, since this can be reached from the
     * asynchronous network callback in getPrivacyVersion; the timer is started just before the
     * system prompts, so time grows while the user is answering.
     */
    private fun requestPermissions() {
        if (isDestroyed)return
        timer.start()
        val rxPermissions = RxPermissions(this)
        // requestEach emits one result per permission: each is reported, and the delayed launch
        // below runs after the last one.
        rxPermissions.requestEach(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE)
            .subscribe {
                val name = it.name
                val map = HashMap<String, Any>()
                // Names are full Manifest constants such as
                // android.permission.WRITE_EXTERNAL_STORAGE, so a substring match is enough; any
                // other name is recorded as phone state.
                if (name.contains("WRITE_EXTERNAL_STORAGE")){
                    map["permission"] = XNPermissionType.PERMISSION_WRITE_EXTERNAL_STORAGE
                }else {
                    map["permission"] = XNPermissionType.PERMISSION_READ_PHONE_STATE
                }
                authRF(name, it.granted)
                if (it.granted) {
                    // The IMEI is read only below Android 10 (Q), where ordinary apps can still
                    // obtain it; from Q on, this step is skipped.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        val imei = NiuShuImeiUploadUtils.getImei(this)
                        NiuDataAPI.setIMEI(imei)
                    }
                    map["permission_result"] = "1"
                }else{
                    map["permission_result"] = "0"
                }
                spmAuthorization(map)
                // Only the READ_PHONE_STATE result triggers navigation, and it does so whether
                // granted or denied, so refusing never keeps the user out of MainActivity; the
                // storage result alone only reports.
                if (name == Manifest.permission.READ_PHONE_STATE) GlobalScope.launch(Dispatchers.Main) {
                    //延时
                    delay(1500)
                    startActivity(Intent(mContext,MainActivity::class.java))
                    finish()
                    cancel()
                }
            }
    }

    /**
     * The default version 2 is what a fresh install reports. The stored agree flag decides between
     * asking the server about an update and showing the first-time dialog.
     */
    override fun initData() {
        channel = ChannelUtil.getChannel(mContext)
        val isAgree = SpHelper.get("sp_key_agreement_agree", false) as Boolean
        val version = SpHelper.get("sp_key_agreement_version", 2) as Int
        if (isAgree){
            getPrivacyVersion(version)
        }else {
            showAgreement(version, false)
        }
    }

    /**
     * Builds the first-time consent text or the update notice and shows it in an AgreementDialog.
     * On acceptance version is stored, so after an update it is the server's version that the next
     * getPrivacyVersion call sends.
     */
    private fun showAgreement(version: Int, isModify: Boolean) {
        val title: String
        val content: String
        if (isModify){
            title = "协议更新通知"
            content =
                "尊敬的超能文字识别用户：\n\n您好！为了为您提供更好的服务，我们依照最新的法律要求对《隐私政策》、《用户协议》部分条款进行更新，请您在使用/继续使用我们的产品货服务前仔细阅读并确认已充分理解上述协议，如有任何问题，您可以通过我们在隐私政策中提供的联系方式联系我们。"

        }else{
            title = "感谢您信任并使用超能文字识别!"
            content =
                "请您仔细阅读并充分理解《用户协议》及《隐私政策》。\n" +
                    "1.为了更好地向您提供服务，我们将会根据您的授权向您提供对应功能。\n" +
                    "2.我们可能会申请开启存储权限，用于储存图片和记录数据,降低流量消耗。 \n" +
                    "3.我们可能会收集手机号/设备信息,用于识别手机设备、运营商网络和本机手机号，进行手机认证,保证账号安全。\n" +
                    "4.上述敏感权限均不会默认或强制启用、收集信息。\n\n" +
                    "更多内容详见《隐私政策》和《用户协议》，请您认真阅读并充分理解，我们会不断完善技术和安全管理，保护您的个人信息。"
        }
        // Clickable ranges are fixed character offsets into content with exclusive ends and must
        // be recounted if the text changes. First-time text: 请您仔细阅读并充分理解 is 11 characters, so
        // 《用户协议》 is [11,17), 及 sits at 17 and 《隐私政策》 is [18,24).
        val builder = SpannableString(content)
        // Update text: the salutation, colon, two newlines, greeting and clause up to 对 fill
        // indices 0 to 40, so 《隐私政策》 is [41,47), 、 sits at 47 and 《用户协议》 is [48,54).
        if (isModify) {
            // 配置隐私政策关键词颜色，设置可点击
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Opening a page also starts page tracking in startWebView, which
                    // onActivityResult ends.
                    val url = EvnConfig.PRIVACY_AGREEMENT + "?channel=$channel"
                    startWebView(url, "隐私政策", REQUEST_CODE_PRIVACY)
                    spmOnClick("qidong_page_click_yinsizhence")

                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#0099FF")
                    ds.isUnderlineText = false
                }
            },41, 47 ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // 配置用户协议关键词颜色，设置可点击
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = EvnConfig.USER_AGREEMENT + "?channel=$channel"
                    startWebView(url, "用户协议", REQUEST_CODE_USRE)
                    spmOnClick("qidong_page_click_yonghuxieyi")
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#0099FF")
                    ds.isUnderlineText = false
                }
            },48, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            // 配置用户协议关键词颜色，设置可点击
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = EvnConfig.USER_AGREEMENT + "?channel=$channel"
                    startWebView(url, "用户协议", REQUEST_CODE_USRE)
                    spmOnClick("qidong_page_click_yonghuxieyi")

                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#0099FF")
                    ds.isUnderlineText = false
                }
            }, 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // 配置隐私政策关键词颜色，设置可点击
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = EvnConfig.PRIVACY_AGREEMENT + "?channel=$channel"
                    startWebView(url, "隐私政策", REQUEST_CODE_PRIVACY)
                    spmOnClick("qidong_page_click_yinsizhence")
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#0099FF")
                    ds.isUnderlineText = false
                }
            }, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Checked again just before showing, because this can run from the getPrivacyVersion
        // callback and showing a dialog on a destroyed activity fails.
        if (isDestroyed)return
        AgreementDialog.newInstance(this)
            .setTitle(title)
            .setContent(builder)
            .setPositiveButton(object : AgreementDialog.OnClickListener {
                override fun onClick(dialog: AgreementDialog) {
                    SpHelper.put("sp_key_agreement_agree", true)
                    // Network, push, analytics and Rangers setup happen only when accepting the
                    // first-time text; accepting an update skips them.
                    if (!isModify){
                        // 初始化网络请求
                        HttpHelper.init(BaseApplication.context, EvnConfig.API_BASE_URL)
                        OcrService.initNS()
                        OcrService.initPushSDK()
                        //友盟
                        OcrService.initUmeng()
                        runInCatch {
                            RangersManager.preInit()
                            RangersManager.init()
                        }

                    }
                    // Stored after agreement: the server's version for an update, the locally
                    // stored one for first acceptance.
                    SpHelper.put("sp_key_agreement_version", version)
                    dialog.dismiss()
                    // An accepted update goes straight to permissions, while first acceptance
                    // still asks the server, which may immediately show the update notice as well.
                    if (isModify) {
                        //更新
                        markPoint("popup_privacy_update_view")
                        setPermissions()
                    } else {
                        //首次同意
                        markPoint("popup_privacy_view")
                        getPrivacyVersion(version)
                    }
                    spmOnClick("qidong_page_click_tongyi")
                }
            })
            .setNegativeButton(object : AgreementDialog.OnClickListener {
                // Declining changes no stored value; it only opens the exit confirmation.
                override fun onClick(dialog: AgreementDialog) {
                    dialog.dismiss()
                    showExitTipsDialog()
                    spmOnClick("qidong_page_click_butongyi")
                }
            }).show()
        spmOnCustomEvent("qidong_page_view_xieyitanchuang1")
    }

    /**
     * Starts page tracking chosen by requestCode, where any code other than REQUEST_CODE_USRE
     * counts as the privacy page; onActivityResult ends the matching page.
     */
    private fun startWebView(url: String, title: String?, requestCode: Int) {
        WebViewActivity.start(this, url, title, requestCode)
        if (requestCode == REQUEST_CODE_USRE){
            spmStartPage("yonghuxieyi_page_view_yonhuxieyi")
        }else{
            spmStartPage("yinsizhengce_page_view_yinsizhengce")
        }
    }

    /*
     * 显示退出对话框
     */
    private fun showExitTipsDialog() {
        // '我再想想' returns to the consent checks, while '仍不同意' finishes the activity and ends the
        // process with System.exit(0).
        val content = "若您不同意《隐私政策》和《用户协议》将无法使用我们的产品和服务，并会退出APP"
        // "若您不同意" is five characters, so the privacy link starts at its 《 at index 5. The two
        // ranges must be recounted if this sentence changes.
        val spannableStringBuilder = SpannableString(content)
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = EvnConfig.PRIVACY_AGREEMENT + "?channel=$channel"
                startWebView(url, "隐私政策", REQUEST_CODE_PRIVACY)
                spmOnClick("qidong_page_view_yinsizhence2")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#0099FF")
                ds.isUnderlineText = false
            }
        }, 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = EvnConfig.USER_AGREEMENT + "?channel=$channel"
                startWebView(url, "用户协议", REQUEST_CODE_USRE)
                spmOnClick("qidong_page_view_yonghuxieyi2")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#0099FF")
                ds.isUnderlineText = false
            }
        }, 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        AgreementDialog.newInstance(this)
            .setTitle("")
            .setContent(spannableStringBuilder, 16)
            .setPositiveButton("我再想想",
                object : AgreementDialog.OnClickListener {
                    override fun onClick(dialog: AgreementDialog) {
                        dialog.dismiss()
                        // Stored values are re-read because this dialog follows both kinds of
                        // refusal: if agreement is already stored, the declined dialog was an
                        // update notice, so the server is asked again; otherwise the first-time
                        // dialog reappears.
                        val version = SpHelper.get("sp_key_agreement_version", 2) as Int
                        val isAgree = SpHelper.get("sp_key_agreement_agree", false) as Boolean
                        if (isAgree) {
                            getPrivacyVersion(version)
                        }else{
                            showAgreement(version, false)
                        }
                        spmOnClick("qidong_page_click_wozaixiangxiang")
                    }
                }).setNegativeButton("仍不同意",
                object : AgreementDialog.OnClickListener {
                    override fun onClick(dialog: AgreementDialog) {
                        spmOnClick("qidong_page_click_renbutongyi")
                        dialog.dismiss()
                        finish()
                        System.exit(0)
                    }
                }).show()
        spmOnCustomEvent("qidong_page_view_xieyitanchuang2")
    }

    /**
     * Sends the stored agreement version and asks whether a new consent is needed; the request
     * runs on the io scheduler and the result is handled on the main thread. Only code 0 with
     * privacy.show true shows the update notice; a non-zero code, show false or a call reported to
     * onFailure all continue to setPermissions, so a server problem does not stop startup.
     */
    fun getPrivacyVersion(version: Int){
        HttpHelper.create(UserService::class.java, Constants.BASE_YUN_URL)
            .getPrivacyVersion("YOUR_PRIVACY_APP_ID", version.toString())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : RxSubscriber<PrivacyEntity>(this, false) {
                override fun onSuccess(t: PrivacyEntity) {
                    if (t.code == 0){
                        if (t.data.privacy.show){
                            showAgreement(t.data.privacy.version, true)
                        }else{
                            setPermissions()
                        }
                    }else{
                        setPermissions()
                    }
                }
                override fun onFailure(msg: String?, code: Int) {
                    Log.e(TAG, msg ?: "获取隐私协议版本失败")
                    setPermissions()
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }
    /**
     * Ends the page tracking started by startWebView, but only when the web page returns
     * RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_USRE) {
                spmEndPage("yonghuxieyi_page_view_yonhuxieyi")
            } else if (requestCode == REQUEST_CODE_PRIVACY) {
                spmEndPage("yinsizhengce_page_view_yinsizhengce")
            }
        }
    }

    /**
     * Cancels the timer so its callback stops updating time, and ends the qidong_page tracking
     * started in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        spmEndPage("qidong_page")
    }

    companion object{
        private const val TAG = "SplashActivity"
    }

    /**
     * Request codes for the two agreement pages; startWebView and onActivityResult compare against
     * them to pick the tracked page name.
     */
    private val REQUEST_CODE_USRE = 1000
    private val REQUEST_CODE_PRIVACY = 1001

    /**
     * Reports one permission answer as an authorization event: page label, readable permission
     * name, granted flag and the current time value, which is 0 if the timer has not yet reported.
     */
    fun authRF(authority: String, success: Boolean){
        val params: JSONObject = JSONObject()
        params.put("current_page",  "启动页")
        params.put("current_authorization", getAuthName(authority))
        params.put("is_success", success)
        params.put("answer_time", time)
        //授权结果上报
        RangersApi.rangesEvent("authorization", params)
    }
    /**
     * Any name not containing READ_PHONE_STATE maps to the storage label; only the two permissions
     * requested here are passed in.
     */
    private fun getAuthName(auth: String): String{
        return if (auth.contains("READ_PHONE_STATE"))"电话权限"
        else "存储权限"
    }

}
