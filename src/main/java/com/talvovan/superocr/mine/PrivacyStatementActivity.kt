/*
 * Shows five privacy-related text links, and each one opens WebViewActivity with its own EvnConfig
 * address and a title from string resources. initView reads the distribution channel once into a
 * field, makes the title bar's back button finish the screen, and attaches one shared listener to
 * all five links. That listener picks the address by view id and appends the channel as a query
 * parameter.
 */
package com.talvovan.superocr.mine

import android.view.View
import android.widget.TextView
import com.talvovan.base.BaseActivity
import com.talvovan.ocr.utils.setStatusBarColor
import com.talvovan.superocr.R
import com.talvovan.superocr.WebViewActivity
import com.talvovan.superocr.abs.OnMultiClickListener
import com.talvovan.superocr.global.EvnConfig
import com.talvovan.superocr.utils.ChannelUtil
import com.talvovan.superocr.widget.TitleBar

/*
    描    述：隐私说明
 */
class PrivacyStatementActivity : BaseActivity() {

    /**
     * Set in initView and read by the click listener, so no link may fire before initView has run,
     * or the lateinit read throws.
     */
    private lateinit var channel: String

    override fun getLayoutResId(): Int {
        // Sets the status bar colour as a side step before returning the layout id.
        setStatusBarColor(this, R.color.color_FFFFFF)
        return R.layout.activity_privacy_statement
    }

    override fun initView() {
        channel = ChannelUtil.getChannel(mContext)
        findViewById<TitleBar>(R.id.titleBar).setBtnBackClickListener(object : TitleBar.OnClickListener{
            override fun onClick(view: View) {
                finish()
            }
        })
        findViewById<TitleBar>(R.id.titleBar).setTitleText("隐私说明")
        findViewById<TitleBar>(R.id.titleBar).setTitleTextStyle(R.color.color_19191A, 17)

        // All five links share clickListener, which tells them apart by view id.
        findViewById<TextView>(R.id.tv_privacy_protection)?.setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tv_product_privacy)?.setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tv_personal_info)?.setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tv_user_agreement)?.setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tv_privacy_policy)?.setOnClickListener(clickListener)

    }

    override fun initData() {

    }

    private val clickListener = object : OnMultiClickListener(){
        override fun onMultiClick(v: View?) {
            // An id that matches no branch, or a null view, falls through and does nothing.
            when(v?.id){
                R.id.tv_privacy_protection -> {
                    // The channel goes on as a query parameter, so with channel "abc" the address
                    // is PRIVACY_VALUE followed by "?channel=abc". The other four branches build
                    // their addresses the same way.
                    var url = EvnConfig.PRIVACY_VALUE + "?channel=$channel"
                    val title = resources.getString(R.string.privacy_protection)
                    startWebView(url, title)
                }
                R.id.tv_product_privacy ->{
                    var url = EvnConfig.PRIVACY_GUIDE + "?channel=$channel"
                    val title = resources.getString(R.string.product_privacy)
                    startWebView(url, title)
                }
                R.id.tv_personal_info ->{
                    var url = EvnConfig.PRIVACY_PROTECTION + "?channel=$channel"
                    val title = resources.getString(R.string.personal_info)
                    startWebView(url, title)
                }
                R.id.tv_user_agreement -> {
                    var url = EvnConfig.USER_AGREEMENT + "?channel=$channel"
                    val title = resources.getString(R.string.user_agreement)
                    startWebView(url, title)
                }
                R.id.tv_privacy_policy -> {
                    var url = EvnConfig.PRIVACY_AGREEMENT + "?channel=$channel"
                    val title = resources.getString(R.string.privacy_policy)
                    startWebView(url, title)
                }

            }

        }
    }

    private fun startWebView(url: String, title: String){
        WebViewActivity.start(this, url, title)
    }
}
