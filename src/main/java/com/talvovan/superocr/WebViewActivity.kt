package com.talvovan.superocr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talvovan.base.BaseActivity
import com.talvovan.superocr.widget.TitleBar

/**
 * Shows an H5 page (extra "url") under a title bar (extra "title", else the page's own title).
 * Leaving it, by the title-bar back or the back key, returns RESULT_OK.
 */
class WebViewActivity : BaseActivity() {
    private val titleBar by lazy { findViewById<TitleBar>(R.id.title_bar) }
    private val webView by lazy { findViewById<WebView>(R.id.web_view) }

    override fun getLayoutResId() = R.layout.activity_web_view

    override fun initView() {
        val title = intent.getStringExtra(KEY_TITLE)
        titleBar.setTitleText(title ?: "")
        titleBar.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                if (title.isNullOrEmpty() && pageTitle != null) titleBar.setTitleText(pageTitle)
            }
        }
    }

    override fun initData() {
        intent.getStringExtra(KEY_URL)?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_TITLE = "title"

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, url: String?, title: String? = null) {
            context.startActivity(Intent(context, WebViewActivity::class.java)
                .putExtra(KEY_URL, url).putExtra(KEY_TITLE, title))
        }

        @JvmStatic
        fun start(activity: Activity, url: String?, title: String?, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, WebViewActivity::class.java)
                .putExtra(KEY_URL, url).putExtra(KEY_TITLE, title), requestCode)
        }
    }
}
