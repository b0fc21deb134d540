/*
 * Shows a privacy hub screen with a title bar and two entries, one opening the privacy settings
 * activity and one opening the privacy statement activity. The back button only finishes the
 * screen, and initData loads nothing.
 */
package com.talvovan.superocr.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.talvovan.base.BaseActivity
import com.talvovan.ocr.utils.setStatusBarColor
import com.talvovan.superocr.R
import com.talvovan.superocr.widget.TitleBar

/**
 * 隐私协议-设置
 *
 */
class AboutPrivacyActivity : BaseActivity() {

    /**
     * Each view is looked up by id on first access, so none of these may be read before the layout
     * returned by getLayoutResId is in place.
     */
    private val titleBar: TitleBar by lazy { findViewById<TitleBar>(R.id.titlebar) }
    private val btnPrivacySetting: TextView by lazy { findViewById<TextView>(R.id.btn_privacy_setting) }
    private val btnPrivacyExplain: TextView by lazy { findViewById<TextView>(R.id.btn_privacy_explain) }

    override fun getLayoutResId(): Int {
        // The status bar colour is set here as a side effect of supplying the layout id.
        this.setStatusBarColor( R.color.color_FFFFFF)
        return R.layout.activity_about_privacy
    }

    override fun initView() {
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        titleBar.setTitleText("隐私相关")
        titleBar.setTitleTextStyle(R.color.color_19191A, 17)

        btnPrivacySetting.setOnClickListener {
            startActivity(Intent(this, PrivacySettingActivity::class.java))
        }
        btnPrivacyExplain.setOnClickListener {
            startActivity(Intent(this, PrivacyStatementActivity::class.java))
        }
    }

    override fun initData() {

    }

}
