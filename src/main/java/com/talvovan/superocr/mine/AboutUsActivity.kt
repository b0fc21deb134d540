/*
 * Shows the about-us screen: a version label, a title bar, two agreement links opened in a web
 * view, and a contact entry that tries to launch a QQ group join request. initData asks the
 * presenter for config parameters, and setConfig stores the key from that data. The contact click
 * reads the key only when tapped, so it uses the initial value until setConfig has received
 * non-null data. Both agreement URLs carry the channel, read once in initView, as a query
 * parameter.
 */
package com.talvovan.superocr.mine

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.talvovan.base.utils.showToast
import com.talvovan.superocr.R
import com.talvovan.superocr.WebViewActivity
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.base.BaseAppActivity
import com.talvovan.superocr.global.EvnConfig
import com.talvovan.superocr.mine.entity.ConfigData
import com.talvovan.superocr.mine.presenter.AboutUsPresenter
import com.talvovan.superocr.utils.ChannelUtil
import com.talvovan.superocr.utils.getVersionCode
import com.talvovan.superocr.widget.TitleBar

/**
 * Describe: 关于我们
 */
class AboutUsActivity : BaseAppActivity<AboutUsActivity, AboutUsPresenter>() {
    val titleBar: TitleBar by lazy { findViewById<TitleBar>(R.id.titlebar) }
    val userAgreement: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.user_agreement) }
    val privacyPolicy: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.privacy_policy) }
    private val tvContactUs: TextView by lazy { findViewById<TextView>(R.id.tv_contact_us) }
    private val tvVersion: TextView by lazy { findViewById<TextView>(R.id.tv_version) }
    /**
     * Read when the contact entry is clicked rather than when the listener is attached, so a key
     * stored later by setConfig affects all later clicks.
     */
    private var key = "YOUR_QQ_GROUP_KEY"

    override fun createPresenter(): AboutUsPresenter {
        return AboutUsPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_about_us
    }

    override fun initView() {

      // Captured by both agreement click handlers; for example, a channel of abc turns the base
      // address into base?channel=abc by plain string concatenation.
      var channel =   ChannelUtil.getChannel(mContext);
        tvVersion.text = String.format(
            resources.getString(R.string.current_version), getVersionCode(
                this
            )
        )
        titleBar.setTitleText(getString(R.string.about_us))
            .setTextColor(resources.getColor(R.color.color_19191A))

        setCenterTitleBold(titleBar.getTitleTextView())
        titleBar?.apply {
            setBtnBackClickListener(object : TitleBar.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })
        }

        privacyPolicy.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                val url = EvnConfig.PRIVACY_AGREEMENT + "?channel=" +channel
                val title = resources.getString(R.string.privacy_policy)
                startWebView(url, title)
            }
        })

        userAgreement.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                val url = EvnConfig.USER_AGREEMENT  + "?channel=" +channel
                val title = resources.getString(R.string.user_agreement)
                startWebView(url, title)
            }
        })


        tvContactUs.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                joinQQGroup(key)
            }
        })
    }

    /**
     * A null argument leaves the current key unchanged.
     */
    fun setConfig(data: ConfigData?) {
        if (null != data) {
            key = data.qqKey
        }

    }

    /****************
     *
     * 发起添加群流程，调用 joinQQGroup(key) 即可发起手Q客户端申请加群
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     */
    fun joinQQGroup(key: String): Boolean {
        // The key is appended as-is to the end of the fixed URI, and this method applies no
        // encoding to it.
        val intent = Intent()
        intent.data =
            Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key")
        // startActivity throws when no installed app handles this URI; the catch turns that into a
        // toast and a false return instead of a crash.
        return try {
            startActivity(intent)
            true
        } catch (e: Exception) {
            // 未安装手Q或安装的版本不支持
            showToast("未安装手机QQ或者安装的版本不兼容")
            false
        }
    }

    override fun initData() {
        // The contact key stays at its initial value until this request leads to a setConfig call
        // with data.
        mPresenter.getConfigParams()

    }



    private fun startWebView(url: String, title: String) {
        WebViewActivity.start(this, url, title)
    }
}
