/*
 * Shows the cloud sync settings screen, where two switches control automatic uploads over Wi-Fi
 * and over any network, and a row starts an upload at once. Both switches and the upload row first
 * read the "isVip" flag from SpHelper; non-members get a membership dialog whose confirm button
 * opens the VIP screen. Switch states are stored in SpHelper under "cloudAutoWifi" and
 * "cloudAutoAny", and the stored values are read back when the view is built. Uploads are
 * requested through the presenter's getData(""), and setData passes a file list on to
 * CloudManager.autoCloudMore. Analytics page start and end events bracket the screen's lifetime.
 */
package com.talvovan.superocr.mine

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.NetStateUtils
import com.talvovan.base.utils.SpHelper
import com.talvovan.base.utils.showToast
import com.talvovan.base.weight.dialog.CommonDialogBuilder
import com.talvovan.network.utils.NetworkUtils
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.utils.CloudManager
import com.talvovan.ocr.utils.VIP_VIEW_TYPE_CLOUD_OPEN
import com.talvovan.ocr.utils.spm.spmEndPage
import com.talvovan.ocr.utils.spm.spmOnClick
import com.talvovan.ocr.utils.spm.spmOnCustomEvent
import com.talvovan.ocr.utils.spm.spmStartPage
import com.talvovan.superocr.R
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.mine.presenter.CloudManagerPresenter
import com.talvovan.superocr.widget.TitleBar

/**
 * Binds itself and a CloudManagerPresenter through BaseAppActivity; mPresenter comes from
 * createPresenter.
 */
class CloudManagerActivity : BaseAppActivity<CloudManagerActivity, CloudManagerPresenter>() {
    /**
     * Assigned in initView; reading these three fields before initView has run throws, because
     * they are lateinit.
     */
    lateinit var swAutoWifi: Switch
    lateinit var swAutoMobileNet: Switch
    lateinit var tvSpaceSize: TextView

    /**
     * Reads the saved switch states before attaching listeners, so setting isChecked here does not
     * trigger the VIP check or any upload.
     */
    override fun initView() {
        // These views are looked up on first use.
        val titleBar by lazy { findViewById<TitleBar>(R.id.title_bar) }
        val llUploadCloudNow by lazy { findViewById<LinearLayout>(R.id.ll_upload_cloud_now) }
        val tvUploadHint by lazy { findViewById<TextView>(R.id.tv_cloud_hint) }
        val llFileRecycle by lazy { findViewById<LinearLayout>(R.id.ll_file_recycle) }
        swAutoWifi = findViewById(R.id.sw_upload_wifi)
        swAutoMobileNet = findViewById(R.id.sw_upload_mobilenet)
        tvSpaceSize = findViewById(R.id.tv_space_size)
        // Paired with spmEndPage in onDestroy using the same page name.
        spmStartPage("yuntongbu_page")
        setCenterTitleBold(titleBar.getTitleTextView())
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }

        })
        titleBar.setTitleText("云同步管理")

        // The defaults differ: Wi-Fi auto-upload is on when nothing is stored, while upload on any
        // network is off.
        swAutoWifi.isChecked = SpHelper.getBoolean("cloudAutoWifi", true)
        val autoMobileNet = SpHelper.get("cloudAutoAny", false) as Boolean
        swAutoMobileNet.isChecked = autoMobileNet
        // The hint text follows the any-network setting, and the mobile switch listener keeps it
        // in step on later toggles.
        tvUploadHint.text = resources.getString(if (autoMobileNet) R.string.upload_cloud_auto_hint_any else R.string.upload_cloud_auto_hint)
        swAutoWifi.setOnCheckedChangeListener { buttonView, isChecked ->
            Tracker.onCheckedChanged(buttonView, isChecked)
            Log.e("lg", "点击事件--------------------")
            // Only turning the switch on triggers an immediate getData; turning it off just stores
            // false.
            if (SpHelper.get("isVip", false) as Boolean) {
                if (isChecked) {
                    spmOnClick("yuntongbu_page_click_wjzdsc_1")
                    SpHelper.put("cloudAutoWifi", true)
                    mPresenter.getData("")
                } else {
                    spmOnClick("yuntongbu_page_click_wjzdsc_2")
                    SpHelper.put("cloudAutoWifi", false)
                }
            } else {
                // Non-VIP users cannot change the setting: revert the toggle
                swAutoWifi.isChecked = !isChecked
                showNoVipDialog()
            }
        }
        swAutoMobileNet.setOnCheckedChangeListener { buttonView, isChecked ->
            Tracker.onCheckedChanged(buttonView, isChecked)
            // Unlike the Wi-Fi switch, the value is stored first and getData runs for both on and
            // off.
            if (SpHelper.get("isVip", false) as Boolean) {
                SpHelper.put("cloudAutoAny", isChecked)
                if (isChecked) {
                    spmOnClick("yuntongbu_page_click_syllsc_1")
                    tvUploadHint.text = resources.getString(R.string.upload_cloud_auto_hint_any)
                } else {
                    spmOnClick("yuntongbu_page_click_syllsc_2")
                    tvUploadHint.text = resources.getString(R.string.upload_cloud_auto_hint)
                }
                mPresenter.getData("")
            } else {
                // Same revert-and-prompt path as the Wi-Fi switch for non-members.
                swAutoMobileNet.isChecked = !isChecked
                showNoVipDialog()
            }

        }
        llUploadCloudNow.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                spmOnClick("yuntongbu_page_click_ljscyd")
                if (SpHelper.get("isVip", false) as Boolean) {
                    // With no network available nothing happens, and no message is shown.
                    if (NetworkUtils.isNetworkAvailable()) {
                        // A connection that is not Wi-Fi asks for confirmation before using mobile
                        // data; on Wi-Fi the upload is requested directly.
                        if (!NetStateUtils.isWifiConnected(this@CloudManagerActivity)) {
                            showDialog()
                        } else {
                            mPresenter.getData("")
                        }
                    }
                } else {
                    showNoVipDialog()
                }
            }

        })
        // Both extras must be non-empty; otherwise the label keeps the text from the layout. For
        // example, "2G" and "10G" give "2G/10G".
        if (EmptyUtil.isNotEmpty(intent.getStringExtra("currentStorage")) && EmptyUtil.isNotEmpty(
                intent.getStringExtra("maxStorage")
            )
        )
            tvSpaceSize.text =
                intent.getStringExtra("currentStorage") + "/" + intent.getStringExtra("maxStorage")
        llFileRecycle.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                FileRecycleActivity.start(this@CloudManagerActivity)
            }
        })
    }

    override fun initData() {
    }

    override fun createPresenter() = CloudManagerPresenter(this)

    override fun getLayoutResId() = R.layout.activity_cloud_manager

    /**
     * Hands the files to CloudManager.autoCloudMore with false as the third argument. The list
     * must be an ArrayList at runtime, or the cast throws ClassCastException.
     */
    fun setData(data: MutableList<FileEntity>) {
        CloudManager.autoCloudMore(this, data as ArrayList<FileEntity>, false)

    }


    /**
     * The confirm dialog for uploading over mobile data; only its positive button requests the
     * upload and shows an "uploading" toast.
     */
    private fun showDialog() {
        CommonDialogBuilder(this)
            .withType("3")
            .withTitle("上传确认")
            .withTitleBlod(true)
            .withTitleColor(resources.getColor(R.color.color_19191A))
            .withTitleSize(17f)
            .withMessage("当前网络环境为4G环境，继续同步将消耗流量，是否继续上传？")
            .withMessageColor(resources.getColor(R.color.color_313233))
            .withMessageSize(16f)
            .withCancleColor(resources.getColor(R.color.color_313233))
            .withCancleSize(17f)
            .withNegative("取消") { _, dialog ->
                spmOnClick("yuntongbu_page_click_shangchuanquren_1")
                dialog.dismiss()
            }
            .withConfirmColor(resources.getColor(R.color.color_18191A))
            .withConfirmSize(17f)
            .withConfirmBlod(true)
            .withPositive("确定") { _, dialog ->
                spmOnClick("yuntongbu_page_click_shangchuanquren_2")
                mPresenter.getData("")
                showToast("上传中")
                dialog.dismiss()
            }
            .show()
        // The custom event is sent when the dialog is shown, not when a button is pressed.
        spmOnCustomEvent("yuntongbu_page_custom_shangchuanqueren")

    }

    /**
     * The dialog shown when a non-member touches any sync control. Confirming dismisses it and
     * then opens the VIP screen.
     */
    private fun showNoVipDialog() {
        CommonDialogBuilder(this)
            .withType("3")
            .withTitle("会员特权")
            .withTitleBlod(true)
            .withTitleColor(resources.getColor(R.color.color_19191A))
            .withTitleSize(17f)
            .withMessage("云同步为会员特权功能，需要开通会员后正常使用！")
            .withMessageColor(resources.getColor(R.color.color_313233))
            .withMessageSize(14f)
            .withCancleColor(resources.getColor(R.color.color_626466))
            .withCancleSize(15f)
            .withCancleBg(R.drawable.no_vip_cancle_bg)
            .withLineVisibily(false)
            .withNegative("取消") { _, dialog ->
                dialog.dismiss()
            }
            .withConfirmColor(resources.getColor(R.color.color_FFFFFF))
            .withConfirmBgColor(resources.getColor(R.color.color_006FFF))
            .withConfirmSize(15f)
            .withConfirmBlod(true)
            .withPositive("确定") { _, dialog ->
                dialog.dismiss()
                goOpenVip()
            }
            .show()
        // Sends the same custom event name as the mobile-data confirmation dialog.
        spmOnCustomEvent("yuntongbu_page_custom_shangchuanqueren")

    }

    /**
     * Starts the VIP screen by explicit package and class name, passing a source page code and the
     * cloud-open view type as extras.
     */
    private fun goOpenVip() {
        val intent = Intent()
        intent.setClassName("com.talvovan.superocr", "com.talvovan.superocr.mine.VipActivity")
        intent.putExtra("FROM_PAGE", 6)
        intent.putExtra("VIEW_TYPE", VIP_VIEW_TYPE_CLOUD_OPEN)
        startActivity(intent)
    }

    /**
     * Ends the analytics page started in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        spmEndPage("yuntongbu_page")
    }
}
