/*
 * Hosts the app's four-tab main screen: a ViewPager holds the home, file, app and my fragments,
 * and bottom buttons switch between them. Each switch first clears every button's checked state
 * through initBtn and then checks the chosen tab's button. Tab changes come from button clicks,
 * EventBus messages and returning activity results, and several of these paths record a
 * "main_view" analytics point with the stored document count. On start it copies saved login
 * values into OcrService, prepares the one-key login page in the background, and asks the
 * presenter for update info, which may open a download dialog. The back key exits only when
 * pressed twice within two seconds.
 */
package com.talvovan.superocr

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.SpHelper
import com.talvovan.base.utils.showToast
import com.talvovan.network.utils.DeviceUtils
import com.talvovan.ocr.NewCameraActivity
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.service.OcrService
import com.talvovan.ocr.utils.fullScreen
import com.talvovan.ocr.utils.rangers.RangersApi
import com.talvovan.ocr.utils.rangers.markPoint
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.adapter.TabFragmentAdapter
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.file.FileFragment
import com.talvovan.superocr.global.Constants
import com.talvovan.superocr.home.HomeFragment
import com.talvovan.superocr.home.utils.RecentDoc
import com.talvovan.superocr.mine.MyFragment
import com.talvovan.superocr.mine.entity.UpdataInfo
import com.talvovan.superocr.mvp.MainPresenter
import com.talvovan.superocr.tools.AppFragment
import com.talvovan.superocr.tools.utils.AppRouter
import com.talvovan.superocr.utils.AuthVerifyManger
import com.talvovan.superocr.utils.DownloadUtils
import com.talvovan.superocr.utils.spmOnClick
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import java.io.File
import kotlin.system.exitProcess
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class MainActivity :
    BaseAppActivity<MainActivity, MainPresenter>(), View.OnClickListener {
    /**
     * Time in milliseconds of the last back-key press. It starts at 0, so the first press is
     * always far outside the exit window and only shows the toast.
     */
    private var lastTime: Long = 0
    private val REQUEST_CODE = 6000
    /**
     * List order fixes the ViewPager indices used throughout: 0 home, 1 file, 2 app, 3 my.
     * onActivityResult also uses viewPager.currentItem to index into this list.
     */
    private val fragments = arrayListOf<Fragment>(
        HomeFragment.newInstance(),
        FileFragment.newInstance(),
        AppFragment.newInstance(),
        MyFragment.newInstance()
    )

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun createPresenter() = MainPresenter(this)

    /**
     * Wires the tab buttons to onClick. The scan button gets its own multi-click listener, which
     * marks it checked and routes to the photo-taking entry instead of changing the page.
     */
    override fun initView() {
        fullScreen(this)
        btn_home?.setOnClickListener(this)
        btn_file?.setOnClickListener(this)
        btn_app?.setOnClickListener(this)
        btn_my?.setOnClickListener(this)
        btn_scan?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                btn_scan.isChecked = true
                spmOnClick("wendang_page_click_paishe")
                AppRouter.appStart(this@MainActivity, "", "拍照", 0)
            }

        })
        // Clears every tab's checked state. Because of this, the btn_home check just below is
        // always false at this point, so the home analytics point is recorded on each initView.
        initBtn()
        val tabFragmentAdapter = TabFragmentAdapter(supportFragmentManager, fragments)
        viewPager.adapter = tabFragmentAdapter
        viewPager.currentItem = 0
        // A limit of 4 with four pages keeps every fragment alive, so switching tabs does not
        // rebuild them.
        viewPager.offscreenPageLimit = 4
        var entrance_name = "首页tab"
        if (!btn_home.isChecked) {
            var count = ObjectBox.loadData(FileEntity::class.java).size
            markPoint("main_view") { map ->
                map["current_view_name"] = "首页"
                map["entrance_name"] = entrance_name
                map["doc_number"] = count
            }
        }
        btn_home.isChecked = true
        // Starts the update check. Its result reaches the screen through upgrade(result).
        mPresenter.upgrade()
    }

    private fun initBtn() {
        btn_home.isChecked = false
        btn_file.isChecked = false
        btn_scan.isChecked = false
        btn_app.isChecked = false
        btn_my.isChecked = false
    }

    /**
     * Loads saved settings into OcrService's shared fields: VIP flag and token default to false
     * and empty when nothing is stored. The token is read again in onResume.
     */
    override fun initData() {
        OcrService.baseUrl = Constants.BASE_URL
        OcrService.vip = SpHelper["isVip", false] as Boolean
        OcrService.token = SpHelper["token", ""] as String
        OcrService.userId = SpHelper["userId", ""] as String
        accelerateLoginPage()
    }

    /**
     * Runs in a GlobalScope coroutine, so it is not tied to this activity's lifecycle. Init always
     * runs. The login-page warm-up is skipped once "isFirstOneKey" is stored as true, and any
     * throwable from it is only printed, so a failure here never reaches the UI.
     */
    private fun accelerateLoginPage() {
        GlobalScope.launch {
            AuthVerifyManger.init()
            val isFirstOneKey = SpHelper["isFirstOneKey", false] as Boolean
            if (!isFirstOneKey) {
                try {
                    AuthVerifyManger.accelerateLoginPage()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Every branch resets all buttons first, then checks the tapped one and moves the pager. The
     * analytics point is sent only when the pager is not already on that tab; for example, tapping
     * "my" while on page 3 just re-checks the button. The count is loaded even for ids that match
     * no branch.
     */
    override fun onClick(v: View?) {
        initBtn()
        var count = ObjectBox.loadData(FileEntity::class.java).size
        when (v?.id) {
            R.id.btn_my -> {
                if (viewPager.currentItem != 3) {
                    markPoint("main_view") { map ->
                        map["current_view_name"] = "我的"
                        map["entrance_name"] = "我的tab"
                        map["doc_number"] = count
                    }
                }
                btn_my.isChecked = true
                viewPager.currentItem = 3
            }
            R.id.btn_home -> {
                var entrance_name = "首页tab"
                if (viewPager.currentItem != 0) {
                    markPoint("main_view") { map ->
                        map["current_view_name"] = "首页"
                        map["entrance_name"] = entrance_name
                        map["doc_number"] = count
                    }
                }
                viewPager.currentItem = 0
                btn_home.isChecked = true

            }
            R.id.btn_file -> {
                var entrance_name = "文件tab"
                if (viewPager.currentItem != 1) {
                    markPoint("main_view") { map ->
                        map["current_view_name"] = "文件"
                        map["entrance_name"] = entrance_name
                        map["doc_number"] = count
                    }
                }
                btn_file.isChecked = true
                viewPager.currentItem = 1
            }
            R.id.btn_app -> {
                var entrance_name = "应用tab"
                if (viewPager.currentItem != 2) {
                    markPoint("main_view") { map ->
                        map["current_view_name"] = "应用"
                        map["entrance_name"] = entrance_name
                        map["doc_number"] = count
                    }
                }
                btn_app.isChecked = true
                viewPager.currentItem = 2

            }
        }
    }

    /**
     * The sticky event is removed before handling so it is not delivered again to later
     * subscribers or to a recreated activity.
     */
    override fun <T> onEventSticky(event: EventMessage<T>) {
        super.onEventSticky(event)
        EventBus.getDefault().removeStickyEvent(event)
        when (event.code) {
            EventKey.KEY_PUSH_TO_H5 -> {
                // Push links ending in "JHH5" are ignored. Any other link opens in
                // WebViewActivity.
                if (!event.data.toString().endsWith("JHH5"))
                    WebViewActivity.start(
                        this, event.data.toString()
                    )
            }
            EventKey.KEY_PUSH_TO_ACTIVITY -> {
                showToast(event.data.toString())
                val intent = Intent()
                // The event data is used as a class name inside this app's package. The toast
                // shows that name before the launch is attempted.
                startActivity(intent.setClassName("com.talvovan.superocr", event.data.toString()))
            }
        }
    }


    override fun <T> onEvent(event: EventMessage<T>) {
        super.onEvent(event)

        when (event.code) {
            // Marks the scan tab and opens the camera without moving the pager, so the previous
            // page stays underneath.
            EventKey.KEY_TO_SCAN -> {
                initBtn()
                btn_scan.isChecked = true
                NewCameraActivity.start(this)

            }

            EventKey.KEY_TO_HOME -> {
                initBtn()
                btn_home.isChecked = true
                viewPager.currentItem = 0
            }

        }

    }

    /**
     * Plain EventBus subscriber delivered on the main thread, since every branch touches views.
     * The document count is loaded on every event, even for codes that match no branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: EventMessage<*>) {
        var count = ObjectBox.loadData(FileEntity::class.java).size
        when (event.code) {
            EventKey.KEY_TO_FILE -> {
                initBtn()
                var entrance_name = "首页更多文件"
                if (!btn_file.isChecked) {
                    markPoint("main_view") { map ->
                        map["current_view_name"] = "文件"
                        map["entrance_name"] = entrance_name
                        map["doc_number"] = count
                    }
                }
                btn_file.isChecked = true
                viewPager.currentItem = 1
            }
            // Switches to the file tab and hands the carried FileEntity to RecentDoc. The cast
            // fails if the data is not a FileEntity.
            10000 -> {
                initBtn()
                btn_file.isChecked = true
                viewPager.currentItem = 1
                RecentDoc.setFileDoc(event.data as FileEntity)
            }

            10001 -> {
                initBtn()
                btn_my.isChecked = true
                viewPager.currentItem = 3
            }

            EventKey.KEY_TO_APP -> {
                initBtn()
                var entrance_name = "首页更多功能"
                if (!btn_app.isChecked) {
                    markPoint("main_view") { map ->
                        map["current_view_name"] = "应用"
                        map["entrance_name"] = entrance_name
                        map["doc_number"] = count
                    }
                }
                btn_app.isChecked = true
                viewPager.currentItem = 2
            }
        }
    }

    /**
     * The result is forwarded to whichever fragment is currently shown, because fragments started
     * through the activity do not receive it themselves. A matching OK result then moves to the
     * file tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragments[viewPager.currentItem].onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            initBtn()
            btn_file.isChecked = true
            viewPager.currentItem = 1
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the token on every resume, so a login or logout done on another screen reaches
        // OcrService before requests resume.
        OcrService.token = SpHelper["token", ""].toString()
        RangersApi.setHeader()
    }

    /**
     * Receiving end for update info; it only delegates to the dialog builder.
     */
    fun upgrade(result: UpdataInfo) {
        showUpdateVersion(result)
    }

    private fun showUpdateVersion(result: UpdataInfo) {
        // No dialog is built when the result block or its apkLink is empty.
        if (EmptyUtil.isEmpty(result.data.result) || EmptyUtil.isEmpty(result.data.result.apkLink)) {
            return
        }
        val mDialog = Dialog(this, R.style.WitheDialog)
        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_updata_version, null)
        mDialog.setContentView(inflate)
        // The dialog cannot be closed with back or an outside tap, so only the buttons can end it.
        mDialog.setCancelable(false)
        mDialog.setCanceledOnTouchOutside(false)
        //获取Dialog布局的参数
        val params = inflate.layoutParams
        // Sets the dialog width to three quarters of the screen; for example, a 1080 px wide
        // screen gives 810 px.
        params.width = (resources.displayMetrics.widthPixels * 0.75).toInt()
        inflate.layoutParams = params
        val tvContext = mDialog.findViewById(R.id.tv_content) as TextView
        val tvCancel = mDialog.findViewById(R.id.tv_cancel) as TextView
        val tvConfirm = mDialog.findViewById(R.id.tv_confirm) as TextView
        val progressBar = mDialog.findViewById(R.id.progress_bar) as ProgressBar
        tvContext.text = result.data.result.tip
        // A forceUpgrade value of "1" hides the cancel button, leaving download as the only way
        // out of the dialog.
        if (result.data.result.forceUpgrade == "1") {
            tvCancel.visibility = View.GONE
        } else {
            tvCancel.visibility = View.VISIBLE
        }
        markPoint("popup_update_view") { map ->
            map["update_entrance"] = "服务端配置"
        }
        mDialog.show()
        tvCancel.setOnClickListener {
            markPoint("popup_update_click") { map ->
                map["button_click"] = "关闭"
            }
            mDialog.dismiss()
        }
        // Both branches show the progress bar and download the same apkLink. The dialog closes
        // only on success, and on error a toast shows the message while the dialog stays open for
        // another try.
        tvConfirm.setOnClickListener {
            if (result.data.result.forceUpgrade == "1") {
                progressBar.visibility = View.VISIBLE
                DownloadUtils.updateApk(
                    result.data.result.apkLink,
                    object : DownloadUtils.DownloadCallBack {
                        override fun downLoadSuccessed() {
                            mDialog.dismiss()
                        }

                        override fun downLoadProgress(progress: Progress) {
                            // Converts the download fraction to a percentage; for example, 0.42
                            // becomes 42.
                            progressBar.progress = (progress.fraction * 100).toInt()
                        }

                        override fun downLoadError(response: Response<File>) {
                            showToast(response.message())
                        }
                    })
            } else {
                progressBar.visibility = View.VISIBLE
                DownloadUtils.updateApk(
                    result.data.result.apkLink,
                    object : DownloadUtils.DownloadCallBack {
                        override fun downLoadSuccessed() {
                            mDialog.dismiss()
                        }

                        override fun downLoadProgress(progress: Progress) {
                            progressBar.progress = (progress.fraction * 100).toInt()
                        }

                        override fun downLoadError(response: Response<File>) {
                            showToast(response.message())
                        }
                    })
            }

        }
    }

    /**
     * Window in milliseconds for the second back press.
     */
    private val duration: Int = 2000


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val time: Long = System.currentTimeMillis()
            // Presses at 0 ms and then 1500 ms exit, because 1500 ≤ 2000. Presses 2500 ms apart
            // only show the toast again, since lastTime moves to each press.
            if (time - lastTime <= duration) {
                finish()
                // Kills the process after finish, so background work such as the GlobalScope
                // coroutine stops too.
                exitProcess(0)
            } else {
                showToast("再按一次退出程序")
            }
            lastTime = time
            // The back key is always consumed here, so the default back handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
