/*
 * Makes a WebView the whole content and loads the url stored under EXTRA_URL. createIntent is the
 * helper that sets that extra.
 */
package com.selvolio.android.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

/**
 * Shows one web page, such as the privacy policy, in a WebView.
 */
class WebViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(EXTRA_URL))
    }

    companion object {
        private const val EXTRA_URL = "url"

        fun createIntent(context: Context, url: String): Intent =
                Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
