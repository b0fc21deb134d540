/*
 * Runs the one-key phone-number login flow. initSDK gets the SDK helper, configures the auth page,
 * requests a login token and shows a loading dialog. The token listener routes each result: code
 * 600000 hands the token to the presenter's onKeyLogin, and most other codes close the auth page
 * and open LoginActivity with the same fromType. fromType, read in initData, decides what
 * loginSuccess does: "vip" returns RESULT_OK to the caller, and any other value opens
 * MainActivity.
 */
package com.talvovan.superocr.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.network.core.LoadingDialog
import com.talvovan.superocr.MainActivity
import com.talvovan.superocr.R
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.login.presenter.OneKeyLoginPresenter
import com.talvovan.superocr.login.umeng.AuthPageConfig
import com.talvovan.superocr.login.umeng.BaseUIConfig
import com.talvovan.superocr.mine.LoginActivity
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMAuthUIControlClickListener
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.model.UMTokenRet
import org.json.JSONException
import org.json.JSONObject

class OneKeyLoginActivity : BaseAppActivity<OneKeyLoginActivity, OneKeyLoginPresenter>() {
    companion object {
        /**
         * Key of the optional extra. When it is absent, initData falls back to "home".
         */
        private const val KEY_FROM_TYPE = "fromType"
        private const val LOGIN_REQUEST_CODE = 10000

        /**
         * Passes no fromType, so fromType becomes "home" and loginSuccess starts MainActivity
         * instead of setting RESULT_OK.
         */
        fun start(context: Activity, requestCoed : Int) {
            context.startActivityForResult(Intent(context, OneKeyLoginActivity::class.java),requestCoed)
        }

        fun start(context: Activity, fromType: String) {
            val intent = Intent(context, OneKeyLoginActivity::class.java)
            intent.putExtra(KEY_FROM_TYPE, fromType)
            context.startActivity(intent)
        }

        /**
         * With fromType "vip", the caller gets RESULT_OK for this request code after a successful
         * login.
         */
        fun start(context: Activity, fromType: String,requestCoed: Int) {
            val intent = Intent(context, OneKeyLoginActivity::class.java)
            intent.putExtra(KEY_FROM_TYPE, fromType)
            context.startActivityForResult(intent,requestCoed)
        }
    }

    private val Tag = "OneKeyLoginActivity"
    /**
     * Holds the token from the latest code-600000 callback, which is what gets sent to the
     * presenter.
     */
    private var token = ""
    // authSDK核心控制器
    private lateinit var authHelper: UMVerifyHelper
    // 授权页UI配置
    private lateinit var uiConfig: AuthPageConfig
    private var fromType = ""
    override fun getLayoutResId(): Int {
        return R.layout.activity_one_key_login
    }

    override fun createPresenter(): OneKeyLoginPresenter {
        return OneKeyLoginPresenter(this)
    }

    override fun initView() {
        initSDK()
        markPoint("singin_view") {
            it.put("current_page","一键登录页")
        }

    }

    override fun initData() {
        // Only the value "vip" changes what loginSuccess does; every other value, including the
        // "home" default, leads to MainActivity.
        fromType = intent?.getStringExtra(KEY_FROM_TYPE) ?: "home"

    }

    /**
     * 初始化umverify sdk
     */
    private fun initSDK() {
        // 创建授权页实例
        authHelper = UMVerifyHelper.getInstance(applicationContext, mTokenResultListener)
        // 开启Log日志打印
        authHelper.setLoggerEnable(true)
        // 一键登录初始化UI配置 sdk 接口的方式
        uiConfig = BaseUIConfig.init(this,authHelper) as AuthPageConfig

        uiConfig.configAuthPage()

        // 拉取授权页，超时8000ms
        authHelper.getLoginToken(this, 8000)
        // UI点击事件的监听事件
        authHelper.setUIClickListener(mUIClickListener)
        // 授权结果的监听事件
        authHelper.setAuthListener(mTokenResultListener)
        // 开始拉取授权页,设置加载框
        showLoadingDialog()
    }

    /**
     * Hides the SDK loading, closes the auth page and releases the UI config before deciding where
     * to go, so none of them outlive this activity.
     */
    fun loginSuccess() {
        authHelper.hideLoginLoading()
        authHelper.quitLoginPage()
        uiConfig.release()
        if (fromType == "vip") {
            setResult(RESULT_OK)
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    /**
     * Only hides the SDK loading and leaves the auth page open, so the user can try again.
     */
    fun loginFailed() {
        authHelper.hideLoginLoading()
    }

    /**
     * 授权页及取号结果的回调
     */
    private val mTokenResultListener: UMTokenResultListener = object : UMTokenResultListener {
        override fun onTokenSuccess(token: String) {
            Log.e(Tag, "TokenListenerSuccess====$token")
            // 点击登录的loading取消
            hideLoadingDialog()

            // The callback string is JSON. UMTokenRet exposes its code, msg and token fields.
            val tokenRet = UMTokenRet.fromJson(token)

            // 600000 carries a usable token. 600001 and 600024 are only logged and leave the auth
            // page up. Any other code shows msg as a toast, then releases the page and switches to
            // LoginActivity.
            when (tokenRet.code) {
                "600000" -> {
                    this@OneKeyLoginActivity.token = tokenRet.token
                    markPoint("signin_click"){
                        it.put("current_page","一键登录页")
                        it.put("button_click","一键登录")
                    }
                    // Login continues in the presenter, and its outcome comes back through
                    // loginSuccess or loginFailed.
                    mPresenter.onKeyLogin(this@OneKeyLoginActivity.token)
                }
                "600001", "600024" -> {
                    Log.e(Tag, "msg===" + tokenRet.msg)
                }
                else -> {
                    showToast(tokenRet.msg)
                    uiConfig.release()
                    authHelper.quitLoginPage()
                    LoginActivity.start(this@OneKeyLoginActivity,fromType)
                    finish()
                }
            }
        }

        override fun onTokenFailed(msg: String) {
            Log.e(Tag, "TokenListenerFailed====$msg")
            // 点击登录的loading取消
            hideLoadingDialog()
            // The auth page is closed and the config released before any code is checked, so every
            // branch below already runs without the auth page.
            authHelper.quitLoginPage()
            uiConfig.release()

            val tokenRet = UMTokenRet.fromJson(msg)
            // 700000 just finishes. 600011 falls back to LoginActivity when there is no carrier
            // data; otherwise it only shows a toast when resultCode is 103505. Any other code
            // falls back to LoginActivity.
            when (tokenRet.code) {
                "700000" -> finish()
                "600011" -> {
                    if (TextUtils.isEmpty(tokenRet.carrierFailedResultData)) {
                        LoginActivity.start(this@OneKeyLoginActivity,fromType)
                        finish()
                        return
                    }
                    if (JSONObject(tokenRet.carrierFailedResultData).optInt("resultCode") == 103505) {
                        showToast("登录太过频繁，请稍后再试")
                    }
                }
                else -> {
                    LoginActivity.start(this@OneKeyLoginActivity,fromType)
                    finish()
                }
            }
        }
    }

    /**
     * 授权页控件的点击事件处理
     */
    private val mUIClickListener: UMAuthUIControlClickListener =
        object : UMAuthUIControlClickListener {
            // Only 700000 and 700001 act. 700000 closes the page and finishes. 700001 records the
            // switch click and opens LoginActivity with the current fromType. 700002 and all other
            // codes are ignored.
            override fun onClick(code: String?, context: Context?, jsonString: String?) {
                Log.e(Tag, "jsonString == $jsonString")
                try {
                    when (code) {
                        "700000" -> {
                            authHelper.quitLoginPage()
                            finish()
                        }
                        "700001" -> {
                            markPoint("signin_click") {
                                it.put("current_page","一键登录页")
                                it.put("button_click","切换到其他方式")
                            }
                            LoginActivity.start(this@OneKeyLoginActivity,fromType)
                            finish()
                        }
                        "700002" -> {
                        }
                        else -> {
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * Closes the auth page and the SDK loading for exits that did not already close them, such as
     * finishing from the 700000 paths.
     */
    override fun onDestroy() {
        super.onDestroy()
        authHelper.quitLoginPage()
        authHelper.hideLoginLoading()
    }

    /**
     * An app-level dialog, separate from the SDK's own login loading. It is shown at the end of
     * initSDK and cleared at the start of both token callbacks.
     */
    fun showLoadingDialog() {
        LoadingDialog.showDialogForLoading(this)
    }

    fun hideLoadingDialog() {
        LoadingDialog.cancelDialogForLoading()
    }
}
