/*
 * Shows the signed-in account's phone number and its linked WeChat and QQ ids, and runs binding,
 * unbinding, logout and account deletion from this screen. The presenter fetches account info, and
 * getInfoSuccess caches it in data and fills the rows. bindSuccess, unbindSuccess and onNewIntent
 * each fetch again, so the rows stay current. Row clicks read the cached data to choose between
 * starting authorization and asking to unbind. Deletion is a chain: queryCancel, then
 * queryCancelSuccess shows either a continue dialog or the reasons it is blocked, submitCancel
 * asks once more, and cancelSuccess logs out.
 */
package com.talvovan.superocr.mine

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.base.utils.ShareFileUtils
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.abs.OnMultiClickListener
import com.talvovan.ocr.utils.logout
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.superocr.MainActivity
import com.talvovan.superocr.R
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.mine.entity.NumberResult
import com.talvovan.superocr.mine.entity.QueryCancelData
import com.talvovan.superocr.mine.presenter.NumberSettingPresenter
import com.talvovan.superocr.widget.TitleBar
import com.talvovan.superocr.widget.UnbundlingDialog
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

class NumberSettingActivity : BaseAppActivity<NumberSettingActivity, NumberSettingPresenter>() {
    /**
     * Each view is looked up by findViewById on first access and then reused, so none may be read
     * before the content view is set.
     */
    private val titleBar: TitleBar by lazy { findViewById<TitleBar>(R.id.titleBar) }
    private val rlPhoneNumber: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.rl_phone_number) }
    private val tvPhoneNumber: TextView by lazy { findViewById<TextView>(R.id.tv_phone_number) }
    private val rlWeChatNumber: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.rl_wechat_number) }
    private val tvWeChatNumber: TextView by lazy { findViewById<TextView>(R.id.tv_wechat_number) }
    private val rlQQNumber: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.rl_qq_number) }
    private val tvQQNumber: TextView by lazy { findViewById<TextView>(R.id.tv_qq_number) }
    private val btnLogout: TextView by lazy { findViewById<TextView>(R.id.btn_logout) }
    private val btnCancel: TextView by lazy { findViewById<TextView>(R.id.btn_cancel) }

    override fun createPresenter(): NumberSettingPresenter = NumberSettingPresenter(this)

    override fun getLayoutResId(): Int = R.layout.activity_number_setting

    /**
     * All five clickable views share one clickListener, which branches on the view id; the title
     * bar's back button only closes the screen.
     */
    override fun initView() {
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        markPoint("me_account_view")
        titleBar.setTitleText("账号设置")
        titleBar.setTitleTextStyle(R.color.color_19191A, 17)
        rlPhoneNumber.setOnClickListener(clickListener)
        rlWeChatNumber.setOnClickListener(clickListener)
        rlQQNumber.setOnClickListener(clickListener)
        btnLogout.setOnClickListener(clickListener)
        btnCancel.setOnClickListener(clickListener)
    }

    override fun initData() {
        mPresenter.getInfo()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An existing instance can be brought back with a new intent while the bindings have
        // changed, so account info is fetched again.
        mPresenter.getInfo()
    }

    /**
     * Last account info passed to getInfoSuccess. It is null until the first fetch returns, so
     * until then a phone click does nothing and both social rows act as unbound.
     */
    private var data: NumberResult? = null
    fun getInfoSuccess(data: NumberResult) {
        this.data = data
        tvPhoneNumber.text = data.mobile
        // Null and empty ids both show the not-bound label. The click handler uses the same test
        // to pick bind or unbind, so the row text and the action agree.
        if (data.socialites.wechat.isNullOrEmpty()) {
            tvWeChatNumber.text = "尚未绑定"
        } else {
            tvWeChatNumber.text = data.socialites.wechat
        }
        if (data.socialites.qq.isNullOrEmpty()) {
            tvQQNumber.text = "尚未绑定"
        } else {
            tvQQNumber.text = data.socialites.qq
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Umeng's social SDK gets authorization results through onActivityResult, so every result
        // is passed on to it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    private val clickListener = object : OnMultiClickListener() {

        override fun onMultiClick(v: View?) {
            // A null view gives a null id, which matches no branch, so nothing happens.
            when (v?.id) {
                R.id.rl_phone_number -> {
                    markPoint("me_account_click") {
                        it["button_click"] = "手机号"
                    }
                    // Opens the code screen with the cached number only once account info has
                    // loaded.
                    data?.let { GetCodeActivity.start(this@NumberSettingActivity, it.mobile) }

                }
                R.id.rl_wechat_number -> {
                    markPoint("me_account_click") {
                        it["button_click"] = "微信号"
                    }
                    // This return leaves onMultiClick, so with the app missing neither
                    // authorization nor the unbind dialog starts.
                    if (!ShareFileUtils.isAppInstall(this@NumberSettingActivity, "com.tencent.mm")) {
                        "您还没有安装微信".showToast()
                        return
                    }
                    // Null and empty both count as unbound. For example, wechat = "" starts
                    // authorization, while any non-empty id opens the unbind confirmation.
                    if (data?.socialites?.wechat.isNullOrEmpty()) {
                        mPresenter.authorization(this@NumberSettingActivity, SHARE_MEDIA.WEIXIN)
                    } else {
                        unbind("wechat")
                    }
                }
                R.id.rl_qq_number -> {
                    markPoint("me_account_click") {
                        it["button_click"] = "QQ号"
                    }
                    if (!ShareFileUtils.isAppInstall(this@NumberSettingActivity, "com.tencent.mobileqq")) {
                        "您还没有安装QQ".showToast()
                        return
                    }
                    if (data?.socialites?.qq.isNullOrEmpty()) {
                        mPresenter.authorization(this@NumberSettingActivity, SHARE_MEDIA.QQ)
                    } else {
                        unbind("qq")
                    }
                }
                R.id.btn_logout -> {
                    //退出帐号
                    logout()
                    markPoint("logout") {
                        it["logout_entrance"] = "账号设置页"
                    }
                    startActivity(Intent(this@NumberSettingActivity, MainActivity::class.java))
                    EventBusUtils.post(EventMessage<Any>(10001))
                    EventBusUtils.post(EventMessage<Any>(EventKey.KEY_LOGIN_OUT))
                }
                R.id.btn_cancel -> {
                    markPoint("me_account_click") {
                        it["button_click"] = "注销账号"
                    }
                    mPresenter.queryCancel()
                }
            }
        }
    }

    /**
     * Any type other than "wechat" gets the QQ title and body. The body quotes the id cached in
     * data, which is shown as "null" if data has not loaded. Only the confirm button calls the
     * presenter, and the rows refresh later through unbindSuccess.
     */
    private fun unbind(type: String) {
        val title: String
        val content: String
        if (type == "wechat") {
            title = "是否解除微信绑定"
        } else {
            title = "是否解除QQ绑定"
        }
        if (type == "wechat") {
            content = "将解除微信账号 “${data?.socialites?.wechat}”的绑定"
        } else {
            content = "将解除QQ账号 “${data?.socialites?.qq}”的绑定"
        }

        UnbundlingDialog.newInstance(this)
            .setTitle(title)
            .setContent(content)
            .setNegativeButton("取消", object : UnbundlingDialog.OnClickListener {
                override fun onClick(dialog: UnbundlingDialog?) {
                    dialog?.dismiss()
                }
            })
            .setPositiveButton("确定", object : UnbundlingDialog.OnClickListener {
                override fun onClick(dialog: UnbundlingDialog?) {
                    mPresenter.unbind(type)
                    dialog?.dismiss()
                }
            }).show()

    }

    /**
     * Fetching again reruns getInfoSuccess, which rewrites the rows from fresh data.
     */
    fun unbindSuccess() {
        mPresenter.getInfo()
    }

    fun bindSuccess() {
        mPresenter.getInfo()
    }

    /**
     * Both branches show the same irreversible-deletion notice. data.success decides whether the
     * user may go on to submitCancel or sees the blocking reasons with a way to contact support.
     */
    fun queryCancelSuccess(data: QueryCancelData) {
        var newString: String = "注销账户是不可恢复的操作，操作之前，请确认与账户相关的服务均已进行妥善处理。"

        val spannableString = SpannableString(newString)
        // Colors the characters at indices 6 to 11 orange with no underline, since the end index
        // 12 is exclusive. onClick is empty, so the span only affects how the text is drawn.
        spannableString.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {}
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FE9800") //设置文字颜色

                ds.isUnderlineText = false //不显示下划线
            }
        }, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        if (data.success) {
            UnbundlingDialog.newInstance(this)
                .setTitle("注销用户")
                .setContent(spannableString)
                .setTitleFlag(true)
                .setPositiveButton("返回", object : UnbundlingDialog.OnClickListener {
                    override fun onClick(dialog: UnbundlingDialog?) {
                        dialog?.dismiss()
                    }
                })
                .setNegativeButton("继续注销", object : UnbundlingDialog.OnClickListener {
                    override fun onClick(dialog: UnbundlingDialog?) {
                        submitCancel()
                        dialog?.dismiss()
                    }
                }).show()
        } else {
            // Joins errorMsgs with newlines and leaves no trailing newline. For example,
            // ["a","b","c"] gives "a\nb\nc", and an empty list gives an empty string.
            val stringBuffer = StringBuffer()
            for (i in 0 until data.errorMsgs.size) {
                stringBuffer.append(data.errorMsgs[i])
                if (i != data.errorMsgs.size - 1) {
                    stringBuffer.append("\n")
                }
            }
            UnbundlingDialog.newInstance(this)
                .setTitle("注销用户")
                .setContent(spannableString)
                .setTitleFlag(true)
                .setTips(stringBuffer.toString())
                .setPositiveButton("返回", object : UnbundlingDialog.OnClickListener {
                    override fun onClick(dialog: UnbundlingDialog?) {
                        dialog?.dismiss()
                    }
                })
                .setNegativeButton("联系客服注销", object : UnbundlingDialog.OnClickListener {
                    override fun onClick(dialog: UnbundlingDialog?) {
                        // The qqKey from the query result is inserted into the group-join link.
                        joinQQGroup(data.qqKey)
                        dialog?.dismiss()
                    }
                }).show()
        }
    }

    /**
     * The key is put into the URI text as given. The method returns true if startActivity does not
     * throw. Any exception, such as no app handling the URI, shows a toast and returns false.
     */
    fun joinQQGroup(key: String): Boolean {
        val intent = Intent()
        intent.data =
            Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key")
        return try {
            startActivity(intent)
            true
        } catch (e: Exception) {
            // 未安装手Q或安装的版本不支持
            "未安装手机QQ或者安装的版本不兼容".showToast()
            false
        }
    }

    /**
     * This is the second confirmation, so deletion needs two separate confirms before the
     * presenter's cancelNumber is called.
     */
    private fun submitCancel() {
        var newString: String = "我们将彻底删除你的账户信息，账户信息一旦删除，将不可恢复，请确认是否注销？"

        val spannableString = SpannableString(newString)
        // Colors the characters at indices 4 to 13 (end 14 is exclusive) and draws no underline.
        spannableString.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {}
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FE9800") //设置文字颜色

                ds.isUnderlineText = false //不显示下划线
            }
        }, 4, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        UnbundlingDialog.newInstance(this)
            .setTitle("确认注销")
            .setContent(spannableString)
            .setTitleFlag(true)
            .setPositiveButton("取消", object : UnbundlingDialog.OnClickListener {
                override fun onClick(dialog: UnbundlingDialog?) {
                    dialog?.dismiss()
                }
            })
            .setNegativeButton("确认注销", object : UnbundlingDialog.OnClickListener {
                override fun onClick(dialog: UnbundlingDialog?) {
                    mPresenter.cancelNumber()
                    dialog?.dismiss()
                }
            }).show()
    }

    /**
     * Handler() binds to the calling thread's looper, so this must be called on a thread that has
     * one, such as the main thread. After 800 ms it shows a toast, logs out, posts the logout
     * event and closes the screen.
     */
    fun cancelSuccess() {
        Handler().postDelayed(object : Runnable {
            override fun run() {
                "账号已注销".showToast()
                logout()
                EventBusUtils.post(EventMessage<Any>(EventKey.KEY_LOGIN_OUT))
                finish()
            }
        }, 800)

    }
}
