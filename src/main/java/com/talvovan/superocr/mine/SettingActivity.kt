/*
 * Shows the settings screen and wires each row to its action: account settings, the
 * push-notification switch, checking for updates, clearing the cache, privacy, and logout.
 * initView binds the views, fills in the cache size, login-dependent visibility and the switch
 * state, then attaches listeners that each log a "me_config_click" event before acting. onResume
 * reconciles the stored push preference with the system notification permission and re-syncs the
 * switch. An update check goes to SettingPresenter, and its result returns through upgrade(),
 * which either shows a download dialog or a "latest version" toast.
 */
package com.talvovan.superocr.mine

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.CacheDataUtil
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.base.utils.NotificationUtils
import com.talvovan.base.utils.PushHelper
import com.talvovan.base.utils.SpHelper
import com.talvovan.base.utils.showShortToast
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.utils.logout
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.superocr.R
import com.talvovan.superocr.WebViewActivity
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.login.OneKeyLoginActivity
import com.talvovan.superocr.mine.entity.UpdataResult
import com.talvovan.superocr.mine.presenter.SettingPresenter
import com.talvovan.superocr.utils.DownloadUtils
import com.talvovan.superocr.widget.TitleBar
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import java.io.File

class SettingActivity : BaseAppActivity<SettingActivity, SettingPresenter>() {

    lateinit var cancelCacheLayout: LinearLayout
    lateinit var tvCache: TextView
    private var syncingSwitch = false
    /**
     * Resolved on first access, so the layout must already be set; initView and onResume both read
     * it, and that first read fixes the view for the activity's lifetime.
     */
    private val buttonSwitch: Switch by lazy {
        findViewById<Switch>(
            R.id.tv_switch
        )
    }

    override fun getLayoutResId(): Int {

        return R.layout.activity_setting
    }

    override fun initView() {
        // These local lazy delegates resolve each view only when first used, either here or inside
        // a listener that captures it.
        val titleBar by lazy<TitleBar> { findViewById(R.id.titlebar) }
        val llUpdate by lazy<LinearLayout> { findViewById(R.id.ll_update) }
        val btnLogout by lazy<TextView> { findViewById(R.id.btn_logout) }
        val llAccountSettings by lazy<LinearLayout> { findViewById(R.id.ll_account_settings) }
        val llPrivacy by lazy<LinearLayout> { findViewById(R.id.ll_privacy) }
         // Assigned eagerly because tvCache is read later by the clear-cache dialog; reading
         // either before initView runs would throw for an uninitialized lateinit.
         cancelCacheLayout = findViewById(R.id.ll_cancel_cache)
         tvCache = findViewById(R.id.tv_cache)
        setCenterTitleBold(titleBar.getTitleTextView())
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(v: View) {
                // Every click event in this screen has the same shape: the current login flag plus
                // a label naming the button that was pressed.
                markPoint("me_config_click") {
                    it["is_signin"] = SpHelper.get("login_state", false) as Boolean
                    it["button_click"] = "返回"
                }
                finish()
            }
        })
        titleBar.setTitleText("设置")
        markPoint("me_config_view")
        // The cache size is computed once at setup and is not recomputed afterwards; clearing the
        // cache only blanks this text.
        tvCache.setText(CacheDataUtil.getCacheSize(this))

        // The logout button is hidden unless "login_state" is stored as true; a missing value
        // defaults to false.
        if (!(SpHelper.get("login_state", false) as Boolean)) {
            btnLogout.visibility = View.GONE
        }
        // Initial check state comes from the stored preference; onResume runs afterwards and may
        // overwrite both the preference and the switch.
        buttonSwitch.isChecked = SpHelper.get("sp_key_push", false) as Boolean
        llAccountSettings.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // Routing depends on the stored token rather than on "login_state": a missing or
                // empty token opens the login screen with "setting" as its source, otherwise the
                // account settings screen opens.
                val token: String? = SpHelper.get("token")
                markPoint("me_config_click") {
                    it["is_signin"] = SpHelper.get("login_state", false) as Boolean
                    it["button_click"] = "账号设置"
                }
                if (token.isNullOrEmpty()) {
                    OneKeyLoginActivity.start(this@SettingActivity, "setting")
                } else {
                    startActivity(Intent(this@SettingActivity, NumberSettingActivity::class.java))
                }
            }

        })

        // Turning the switch on stores true even when notifications are blocked; in that case the
        // user is only sent to the system settings, and onResume later resets the preference if
        // permission is still missing.
        buttonSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (syncingSwitch) return@setOnCheckedChangeListener
            if (isChecked) {
                markPoint("me_config_click") {
                    it["is_signin"] = SpHelper.get("login_state", false) as Boolean
                    it["button_click"] = "开启消息通知"
                }
                if (!NotificationUtils.canShowNotification(this)) {
                    NotificationUtils.toOpenNotificationListenAccessManually(this)
                } else {
                    PushHelper.openPush(this)
                }
                SpHelper.put("sp_key_push", true)
            } else {
                markPoint("me_config_click") {
                    it["is_signin"] = SpHelper.get("login_state", false) as Boolean
                    it["button_click"] = "关闭消息通知"
                }
                SpHelper.put("sp_key_push", false)
            }
        }
        // The result of the check does not come back here; it arrives asynchronously through
        // upgrade().
        llUpdate.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                markPoint("me_config_click") {
                    it["is_signin"] = SpHelper.get("login_state", false) as Boolean
                    it["button_click"] = "检查更新"
                }
                mPresenter.upgrade()
            }

        })
        // The session is cleared first, then the event is logged and KEY_LOGIN_OUT is broadcast so
        // other screens can react, and only then does this screen close.
        btnLogout.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                logout()
                markPoint("logout") {
                    it["logout_entrance"] = "设置页"
                }
                EventBusUtils.post(EventMessage<Any>(EventKey.KEY_LOGIN_OUT))
                finish()
            }
        })


        cancelCacheLayout.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                markPoint("me_config_click") {
                    it["is_signin"] = SpHelper.get("login_state", false) as Boolean
                    it["button_click"] = "清除缓存"
                }
                clearCach()
            }

        })
        llPrivacy.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                markPoint("me_config_click") {
                    it["is_signin"] = SpHelper.get("login_state", false) as Boolean
                    it["button_click"] = "隐私相关"
                }
                startActivity((Intent(this@SettingActivity, AboutPrivacyActivity::class.java)))
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Example: the user turns the switch on, is sent to the system settings and denies
        // permission. On return, this branch stores false and the switch below flips back to
        // unchecked. If permission is granted and the preference is true, push is reopened on
        // every resume.
        if (!NotificationUtils.canShowNotification(this)) {
            SpHelper.put("sp_key_push", false)
        } else {
            if (SpHelper.get("sp_key_push", false) as Boolean) {
                PushHelper.openPush(this)
            }
        }
        // setChecked fires the checked-change listener when the state actually flips. The listener
        // ignores changes made here, so syncing the switch logs no click event.
        syncingSwitch = true
        buttonSwitch.setChecked(SpHelper.get("sp_key_push", false) as Boolean)
        syncingSwitch = false
    }

    /**
     * Shows a centered confirmation dialog sized to 80% of the screen width, for example 864 px on
     * a 1080 px wide display; the cache is cleared only from the confirm button.
     */
    private fun clearCach() {
        val bottomDialog = Dialog(this, R.style.bg_dialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_clear_cache, null)
        val tvNull = contentView.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = contentView.findViewById<TextView>(R.id.tv_sure)
        bottomDialog.setContentView(contentView)
        // This must follow setContentView, because the view was inflated without a parent and has
        // no layout params until it is attached to the dialog.
        val layoutParams: ViewGroup.LayoutParams = contentView.layoutParams
        layoutParams.width = (resources.displayMetrics.widthPixels * 0.8).toInt()
        contentView.layoutParams = layoutParams
        bottomDialog.window?.setGravity(Gravity.CENTER)
        bottomDialog.window?.setWindowAnimations(R.style.BottomDialog_Animation)
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.show()
        tvNull.setOnClickListener {
            markPoint("me_config_click") {
                it["is_signin"] = SpHelper.get("login_state", false) as Boolean
                it["button_click"] = "清除缓存取消"
            }
            bottomDialog.dismiss()
        }

        tvConfirm.setOnClickListener {
            markPoint("me_config_click") {
                it["is_signin"] = SpHelper.get("login_state", false) as Boolean
                it["button_click"] = "清除缓存确认"
            }
            // After clearing, the size label is emptied instead of being recalculated, and the
            // toast confirms completion.
            CacheDataUtil.clearAllCache(this)
            tvCache.text = ""
            bottomDialog.dismiss()
            showShortToast("清理完成")
        }
    }

    override fun initData() {
    }

    override fun createPresenter(): SettingPresenter {
        return SettingPresenter(this)
    }

    /**
     * Receives the update-check result; a null result or an empty apkLink falls through to the
     * "latest version" toast in showUpdateVersion.
     */
    fun upgrade(result: UpdataResult?) {
        showUpdateVersion(result)
    }

    @SuppressLint("WrongConstant")
    private fun startWebView(url: String?, title: String?) {
        WebViewActivity.start(this, url, title)
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables", "WrongConstant")
    private fun showUpdateVersion(result: UpdataResult?) {
        // The dialog is built only when there is a result with a non-empty download link.
        if (!(result == null || result.apkLink.isNullOrEmpty())) {
            val dialog = Dialog(this, R.style.WitheDialog)
            val contentView: View =
                LayoutInflater.from(this).inflate(R.layout.dialog_updata_version, null)
            dialog.setContentView(contentView)
            // Back presses and outside touches cannot close this dialog; it closes only through
            // the cancel button, when visible, or after a successful download.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            val layoutParams: ViewGroup.LayoutParams = contentView.layoutParams
            layoutParams.width = (resources.displayMetrics.widthPixels * 0.75).toInt()
            contentView.layoutParams = layoutParams
            val tvContext: TextView = dialog.findViewById(R.id.tv_content)
            val tvCancel: TextView = dialog.findViewById(R.id.tv_cancel)
            val tvConfirm: TextView = dialog.findViewById(R.id.tv_confirm)
            val progressBar = dialog.findViewById<ProgressBar>(R.id.progress_bar)
            tvContext.text = result.tip
            // Only the exact string "1" hides the cancel button and so forces the update; any
            // other value, including null, keeps it visible.
            if (result.forceUpgrade == "1") {
                tvCancel.visibility = View.GONE
            } else {
                tvCancel.visibility = View.VISIBLE
            }
            markPoint("popup_update_view") {
                it["update_entrance"] = "检查更新"
            }
            dialog.show()
            tvCancel.setOnClickListener {
                markPoint("popup_update_click") {
                    it["button_click"] = "关闭"
                }
                dialog.dismiss()
            }
            // Confirming reveals the progress bar and starts the download. An error shows the
            // response message as a toast but leaves the dialog open, so the user can tap again.
            tvConfirm.setOnClickListener {
                markPoint("popup_update_click") {
                    it["button_click"] = "升级"
                }
                if (result.forceUpgrade == "1") {
                    progressBar.visibility = View.VISIBLE
                    DownloadUtils.updateApk(result.apkLink, object : DownloadUtils.DownloadCallBack {
                        override fun downLoadError(response: Response<File>) {
                            showToast(response.message())
                        }

                        override fun downLoadProgress(progress: Progress) {
                            // The download fraction is scaled to a whole percentage by truncation;
                            // for example, 0.427 becomes 42.
                            progressBar.progress = (progress.fraction * 100).toInt()
                        }

                        override fun downLoadSuccessed() {
                            dialog.dismiss()
                        }

                    })
                } else {
                    progressBar.visibility = View.VISIBLE
                    DownloadUtils.updateApk(result.apkLink, object : DownloadUtils.DownloadCallBack {
                        override fun downLoadError(response: Response<File>) {
                            showToast(response.message())
                        }

                        override fun downLoadProgress(progress: Progress) {
                            progressBar.progress = (progress.fraction * 100).toInt()

                        }

                        override fun downLoadSuccessed() {
                            dialog.dismiss()
                        }

                    })
                }

            }
        } else {
            // Reached when the result is null or carries no download link.
            showShortToast("已是最新版本")
        }
    }

}
