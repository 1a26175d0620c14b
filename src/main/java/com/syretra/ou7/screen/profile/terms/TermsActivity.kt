/*
 * Shows a web page under a back button and toolbar title, taking both title and address from the
 * launching intent's "extra_title" and "extra_url" extras. onCreate configures the WebView and
 * loads the page. onDestroy clears the WebView's cache, destroys it and deletes its database
 * files. finish adds a slide-out transition.
 */
package com.syretra.ou7.screen.profile.terms

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseActivity

class TermsActivity : BaseActivity() {
    private var webView: WebView? = null
    private var toolbar: TextView? = null
    private var title: String? = null
    private var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_terms)

        val back = findViewById<ImageView>(R.id.back)
        back?.setOnClickListener {
            finish()
        }

        toolbar = findViewById(R.id.toolbar_title)
        title = intent.getStringExtra("extra_title")

        toolbar?.text = title ?: ""

        webView = findViewById(R.id.web_view)

        // with runs on nullable settings, so each setter needs ?. and all of them are skipped when
        // the layout has no web_view.
        with(webView?.settings) {
            this?.defaultTextEncodingName = "utf-8"
            this?.domStorageEnabled = true
            this?.javaScriptEnabled = true
            this?.loadWithOverviewMode = true
            this?.useWideViewPort = true
            this?.javaScriptCanOpenWindowsAutomatically = true
            this?.allowContentAccess = true
            this?.allowFileAccessFromFileURLs = true
            this?.allowFileAccessFromFileURLs = true
        }

        url = intent.getStringExtra("extra_url")
        // A missing extra_url loads an empty string.
        webView?.loadUrl(url ?: "")
    }

    override fun onDestroy() {
        title = null
        url = null

        // The cache is cleared before destroy, because a WebView must not be used after destroy().
        webView?.clearCache(true)
        webView?.destroy()
        webView = null

        toolbar = null

        super.onDestroy()

        // These calls run after super.onDestroy. deleteDatabase returns false, without throwing,
        // when no such database exists.
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
    }

    override fun finish() {
        // Called right after finish(), so this close uses the given animations instead of the
        // default exit transition.
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }
}
