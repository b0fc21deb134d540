/*
 * Loads the intent's URL in an in-app WebView with JavaScript enabled and shows the title extra
 * above it. All start overloads build the same intent, but only the overload taking a request code
 * lets the caller receive the result.
 */
package com.talvovan.superocr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows an H5 page (agreements, operation pages, push links) under its title. Leaving it by Back
 * reports RESULT_OK to a caller that asked for a result.
 */
class WebViewActivity : AppCompatActivity() {

    companion object {
        /**
         * Passes a null title, so the title view shows empty.
         */
        fun start(context: Context, url: String?) = start(context, url, null)

        fun start(context: Context, url: String?, title: String?) {
            context.startActivity(intent(context, url, title))
        }

        fun start(activity: Activity, url: String?, title: String?, requestCode: Int) {
            activity.startActivityForResult(intent(activity, url, title), requestCode)
        }

        private fun intent(context: Context, url: String?, title: String?) =
            Intent(context, WebViewActivity::class.java).putExtra("url", url).putExtra("title", title)
    }

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        // Back first walks the page history. Only when no history is left does it set RESULT_OK
        // and close, so the result is reported even after in-page navigation.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            setResult(RESULT_OK)
            super.onBackPressed()
        }
    }
}
