/*
 * Runs the login screen, where the user can request an SMS code for a phone number or sign in
 * through WeChat or QQ via UMShareAPI. initView wires every listener and needs channel set first;
 * initData reads fromType and asks the presenter for models. The public callbacks showModels,
 * onSuccess and onSuccessByUmeng act on the response data they receive. isMustSelected decides
 * whether every login action must pass the agreement checkbox. fromType decides whether the screen
 * just finishes or opens MainActivity after login, and which page is reported when it is
 * destroyed.
 */
package com.talvovan.superocr.mine

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.SpHelper
import com.talvovan.base.utils.showShortToast
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.service.OcrService
import com.talvovan.ocr.utils.CloudManager
import com.talvovan.ocr.utils.logout
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.ocr.utils.rangers.settingMarkUserId
import com.talvovan.superocr.MainActivity
import com.talvovan.superocr.R
import com.talvovan.superocr.WebViewActivity
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.global.EvnConfig
import com.talvovan.superocr.mine.entity.CommonData
import com.talvovan.superocr.mine.entity.LoginDataSocial
import com.talvovan.superocr.mine.presenter.LoginPresenter
import com.talvovan.superocr.utils.ChannelUtil
import com.talvovan.superocr.utils.isPhoneNumber
import com.talvovan.superocr.utils.spmEndPage
import com.talvovan.superocr.utils.spmOnClick
import com.talvovan.superocr.utils.spmStartPage
import com.talvovan.superocr.widget.TitleBar
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*
import java.util.Timer
import java.util.TimerTask

/**
 * 登录界面
 */
class LoginActivity : BaseAppActivity<LoginActivity, LoginPresenter>() {

    companion object {

        /**
         * Extra key for the caller's fromType. The same key is used when forwarding fromType to
         * InputCodeActivity.
         */
        private const val KEY_TYPE = "fromType"
        /**
         * Request code for BindPhoneActivity, matched again in onActivityResult to detect a
         * cancelled phone binding.
         */
        private const val BIND_PHONE_REQUEST_CODE = 10000
        /**
         * When fromType equals this value, a successful login only finishes this screen instead of
         * opening MainActivity, and the page end is reported against the order payment page.
         */
        private const val VIP = "vip"

        /**
         * Takes an Activity rather than a plain Context, so startActivity works without adding
         * FLAG_ACTIVITY_NEW_TASK.
         */
        fun start(context: Activity, fromType: String) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(KEY_TYPE, fromType)
            context.startActivity(intent)
        }
    }

    private val titleBar by lazy { findViewById<TitleBar>(R.id.title_bar) }
    private val tvUse by lazy { findViewById<TextView>(R.id.tv_use) }
    private val tvPhone by lazy { findViewById<TextView>(R.id.tv_phone) }
    private val tvPrivate by lazy { findViewById<TextView>(R.id.tv_private) }
    private val etPhone by lazy { findViewById<EditText>(R.id.et_phone) }
    private val tvSend by lazy { findViewById<TextView>(R.id.tv_send) }
    private val imClose by lazy { findViewById<ImageView>(R.id.image_close) }
    private val imageWeixin by lazy { findViewById<ImageView>(R.id.image_weixin) }
    private val imageQQ by lazy { findViewById<ImageView>(R.id.image_qq) }
    private val cbAgreement by lazy { findViewById<CheckBox>(R.id.cb_agreement) }
    private val llAgreement1 by lazy { findViewById<LinearLayout>(R.id.ll_agreement_1) }

    /**
     * Assigned at the very start of initView and read by the agreement click handlers, which only
     * exist once initView has run.
     */
    private lateinit var channel : String
    /**
     * Stays false until showModels sees a "login" entry. While false, isSelected returns true
     * without looking at the checkbox.
     */
    private var isMustSelected = false
    /**
     * Empty until initData copies the extra, so it has its real value only after initData has run.
     */
    private var fromType = ""

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        // Must come before any listener that builds an agreement URL from channel.
        channel = ChannelUtil.getChannel(mContext)
        setCenterTitleBold(tvPhone)

        markPoint("singin_view") {
            it.put("current_page", "手机号输入页")
        }

        titleBar.setBtnBackClickListener(R.drawable.ic_icon_close_finish, object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                finish()

                markPoint("signin_click") {
                    it.put("current_page", "手机号输入页")
                    it.put("button_click", "手机号输入页面X")
                }
            }
        })
        //用户协议
        tvUse.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                val url = EvnConfig.USER_AGREEMENT + "?channel=" + channel
                val title = resources.getString(R.string.user_agreement)
                startWebView(url, title)
            }
        })
        //隐私条款
        tvPrivate.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                val url = EvnConfig.PRIVACY_AGREEMENT + "?channel=" + channel
                val title = resources.getString(R.string.privacy_policy)
                startWebView(url, title)
            }
        })

        // Shows the clear icon for any non-empty text. The send button gets the full-strength
        // colour only at exactly 11 characters, so 10 digits keep the faded colour. The colour
        // never disables the button; validity is checked again on click by isPhoneNumber.
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    imClose.visibility = View.VISIBLE
                } else {
                    imClose.visibility = View.GONE
                }
                if (s != null && s.length == 11) {
                    tvSend?.setBackgroundColor(resources.getColor(R.color.color_0099FF))
                } else {
                    tvSend?.setBackgroundColor(resources.getColor(R.color.color_990099FF))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        etPhone.setOnClickListener{
            spmOnClick("denglu_page_click_shoujihaoshuru")

            markPoint("signin_click") {
                it.put("current_page", "手机号输入页")
                it.put("button_click", "手机号输入框")
            }
        }

        // Clearing the text fires the watcher above, which hides this icon and fades the send
        // button.
        imClose.setOnClickListener { etPhone.text.clear() }

        tvSend.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {

                markPoint("signin_click") {
                    it.put("current_page", "手机号输入页")
                    it.put("button_click", "发送验证码")
                }

                // The signin_click event above is recorded before this gate, so it is logged even
                // when the agreement check blocks the request; the spm click below is logged in
                // every case.
                if (isSelected()) {
                    if (isPhoneNumber(etPhone.text.toString())) {
                        mPresenter.getCode(etPhone.text.toString())
                    } else {
                        "手机号不合法".showShortToast()
                    }
                }

                spmOnClick("denglu_page_click_fasongyanzhenma")
            }
        })

        // Unlike the send button, this screen's markPoint is recorded only after the agreement
        // gate passes, while the spm click is still logged unconditionally.
        imageWeixin.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                if (isSelected()) {

                    markPoint("signin_click") {
                        it.put("current_page", "手机号输入页")
                        it.put("button_click", "微信登录")
                    }

                    authorization(SHARE_MEDIA.WEIXIN)
                }

                spmOnClick("denglu_page_click_weixindenglu")
            }
        })

        // Same gate as WeChat, but this button records no spm click event.
        imageQQ.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                if (isSelected()) {

                    markPoint("signin_click") {
                        it.put("current_page", "手机号输入页")
                        it.put("button_click", "QQ登录")
                    }

                    authorization(SHARE_MEDIA.QQ)
                }

            }
        })

        // Span ranges come from indexOf on this exact text: "勾选代表您同意" is 7 characters, so 《用户协议》
        // spans 7 to 13 and 《隐私条款》 spans 14 to 20. If a bracketed title is absent, indexOf gives
        // -1 and the resulting range is invalid.
        val agreementText = "勾选代表您同意《用户协议》和《隐私条款》"

        // 设置可点击的部分
        val spannableString = SpannableString(agreementText)

        // 设置可点击的 "用户协议" 部分
        val userAgreementStart = agreementText.indexOf("《用户协议》")
        val userAgreementEnd = userAgreementStart + "《用户协议》".length

        // EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at either edge of
        // the title.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 在这里处理点击事件
                val url = EvnConfig.USER_AGREEMENT + "?channel=" + channel
                val title = resources.getString(R.string.user_agreement)
                startWebView(url, title)
            }

            // Overrides the default link styling, which would colour and underline the clickable
            // text.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#333333") // 设置链接颜色
                ds.isUnderlineText = false // 去除下划线
            }
        }, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 设置可点击的 "隐私条款" 部分
        val privacyPolicyStart = agreementText.indexOf("《隐私条款》")
        val privacyPolicyEnd = privacyPolicyStart + "《隐私条款》".length

        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 在这里处理点击事件
                val url = EvnConfig.PRIVACY_AGREEMENT + "?channel=" + channel
                val title = resources.getString(R.string.privacy_policy)
                startWebView(url, title)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#333333") // 设置链接颜色
                ds.isUnderlineText = false // 去除下划线
            }
        }, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 设置 TextView 文本和启用 ClickableSpan
        cbAgreement.text = spannableString
        // Without LinkMovementMethod, taps on the text are not routed to the ClickableSpans and
        // the links would not open.
        cbAgreement.movementMethod = LinkMovementMethod.getInstance()

        // Paired with spmEndPage in onDestroy.
        spmStartPage("denglu_page")
    }

    /**
     * 是否勾选用户协议和隐私政策
     */
    fun isSelected(): Boolean {
        // Returns false and shows a toast only when the agreement is required and the box is
        // unchecked; in every other case it returns true.
        if (isMustSelected) {
            if (!cbAgreement.isChecked) {
                showToast("请阅读并勾选《用户协议》和《隐私条款》")
                return false
            }
        }
        return true
    }

    override fun initData() {
        // Falls back to an empty string when the activity intent or the extra is null, so
        // comparisons with VIP stay non-null.
        fromType = intent?.getStringExtra(KEY_TYPE) ?: ""
        mPresenter.getModels(this)
    }

    fun showModels(models: List<String>?) {
        // A null or empty list changes nothing, leaving isMustSelected false and the agreement
        // views as the layout defines them.
        if (!models.isNullOrEmpty()) {
            var isPrivacyAgreement = false
            // Any single entry equal to "login" is enough. For example, ["a", "login"] makes the
            // checkbox visible and mandatory and hides llAgreement1.
            models.forEach {
                if (it == "login") {
                    isPrivacyAgreement = true
                }
            }

            if (isPrivacyAgreement) {
                isMustSelected = true
                cbAgreement.visibility = View.VISIBLE
                llAgreement1.visibility = View.GONE
            } else {
                isMustSelected = false
                cbAgreement.visibility = View.GONE
                llAgreement1.visibility = View.VISIBLE
            }
        }
    }

    private fun startWebView(url: String, title: String) {
        WebViewActivity.start(this, url, title)
    }

    /**
     * 手机号登录发送验证码成功
     */
    fun onSuccess(result: CommonData) {
        // "0" is the success code; any other code only shows the server message. On success,
        // InputCodeActivity opens 1000 ms later through a Handler bound to the calling thread's
        // looper.
        if (result.code == "0") {

            Handler().postDelayed({
                val intent = Intent(this, InputCodeActivity::class.java)
                intent.putExtra(KEY_TYPE, fromType)
                // The number is read from the field when the delay fires, not when the code was
                // requested, so edits made during that second are what get passed on.
                intent.putExtra("phone", et_phone.text.toString())
                startActivity(intent)

                // In the VIP flow this screen finishes; otherwise it stays in the back stack under
                // InputCodeActivity.
                if (fromType == VIP) {
                    finish()
                }

            }, 1000)
        } else {
            result.msg.showShortToast()
        }
    }

    /**
     * 友盟登录成功回调函数
     */
    fun onSuccessByUmeng(result: LoginDataSocial) {
        // An empty socialUnionId means the response already carries a session, which is stored
        // here. A non-empty value sends the user to BindPhoneActivity instead.
        if (result.code == "0") {
            if (EmptyUtil.isEmpty(result.data.socialUnionId)) {
                // A failure part-way through is only logged: earlier values stay stored and the
                // navigation below is still scheduled.
                try {
                    SpHelper.put("login_state", true)
                    SpHelper.put("token", result.data.token)
                    SpHelper.put("name", result.data.user.name)
                    SpHelper.put("userId", result.data.user.userId)
                    CloudManager.bindUserId(result.data.user.userId)
                    SpHelper.put("isVip", result.data.user.isVip)
                    // A null expiry is stored as an empty string.
                    SpHelper.put("expiredAt", result.data.user.expiredAt ?: "")
                    SpHelper.put("avatar", result.data.user.avatar)
                    OcrService.vip = result.data.user.isVip
                    OcrService.token = result.data.token
                    OcrService.userId = result.data.user.userId

                    settingMarkUserId(result.data.user.userId)
                    markPoint("signin") {
                        it.put("user_unique_id", result.data.user.userId)
                        it.put("is_new_register", result.data.isNewUser)
                        it.put("login_type", "手机号输入页")
                        it.put("is_success", true)
                    }

                    if (result.data.isNewUser) {
                        markPoint("register") {
                            it.put("user_unique_id", result.data.user.userId)
                            it.put("login_type", "手机号输入页")
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("LoginActivity", "登录解析异常----------" + e.message)
                }
                // The task runs once, 1000 ms later, on the Timer's own thread. Cancelling inside
                // run ends that thread after the single run.
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        timer.cancel()
                        if (fromType == VIP) {
                            finish()
                        } else {
                            // Replaces the activity's intent property rather than creating a local
                            // variable.
                            intent = Intent(this@LoginActivity, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                }, 1000)
            } else if (result.data.socialUnionId.isNotEmpty()) {
                val timer = Timer()
                // Uses startActivityForResult so onActivityResult can react to
                // BIND_PHONE_REQUEST_CODE.
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        timer.cancel()
                        intent = Intent(this@LoginActivity, BindPhoneActivity::class.java)
                        intent.putExtra("socialUnionId", result.data.socialUnionId)
                        startActivityForResult(intent, BIND_PHONE_REQUEST_CODE)
                    }
                }, 1000)
            }

        } else {
            result.msg.showShortToast()
        }
    }

    /**
     * 调起友盟
     */
    private fun authorization(share_media: SHARE_MEDIA) {
        val umShareAPI = UMShareAPI.get(this)
        val config = UMShareConfig()
        // Requests platform authorization whenever user info is fetched, before getPlatformInfo
        // runs.
        config.isNeedAuthOnGetUserInfo(true)
        umShareAPI.setShareConfig(config)
        umShareAPI.getPlatformInfo(this, share_media, object : UMAuthListener {
            override fun onStart(share_media: SHARE_MEDIA) {}
            // Login proceeds only when unionid, name and iconurl are all present; otherwise the
            // callback ends with nothing shown to the user. socialType is "qq" only when the
            // platform name is exactly "qq"; every other platform, WEIXIN included, maps to
            // "wechat".
            override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: Map<String, String>) {
                val unionId = map["unionid"]
                val name = map["name"]
                val iconUrl = map["iconurl"]
                for (key in map.keys) {
                    Log.e("OCR", "key值：" + key)
                }
                Log.e("OCR", "share_media.name" + share_media.getName())
                val socialType = if (share_media.getName() == "qq") "qq" else "wechat"
                if (unionId != null && name != null && iconUrl != null) {
                    mPresenter.loginByUmeng(unionId, socialType, name, iconUrl)
                }
            }

            // The same WeChat-worded toast is also shown when QQ authorization fails.
            override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {
                "微信失败error".showShortToast()
            }

            override fun onCancel(share_media: SHARE_MEDIA, i: Int) {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 0 (Activity.RESULT_CANCELED) from phone binding triggers logout. Every
        // result, whatever its request code, is then passed to UMShareAPI so its pending platform
        // callbacks can complete.
        if (requestCode == BIND_PHONE_REQUEST_CODE && resultCode == 0) {
            logout()
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Ends the page started in initView, naming the payment page for the VIP flow and the
        // profile page otherwise.
        if (fromType == VIP) {
            spmEndPage("denglu_page","huiyuan_dingdanzhifu_page")
        } else {
            spmEndPage("denglu_page","wode_page")
        }
    }
}
