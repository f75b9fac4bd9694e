/*
 * Builds the page in code: an optional title above a WebView that fills the rest of the screen and
 * loads the given address, with back steps through its history.
 */
package com.cydelor.other.web

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.cydelor.base.BaseEditActivity

/**
 * "/other/web": shows the page its caller passes, extra "http" (the address) under the title in
 * extra "text" (terms of use, privacy policy). Links open inside the page.
 */
class WebActivity : BaseEditActivity() {

    lateinit var webView: WebView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra("text").orEmpty()
        val url = intent.getStringExtra("http").orEmpty()
        webView = WebView(this).apply {
            // With its own client set, followed links load in this WebView instead of an outside
            // browser.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
        }
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            if (title.isNotEmpty()) {
                addView(TextView(context).apply {
                    text = title
                    textSize = 18f
                    setPadding(32, 32, 32, 32)
                })
            }
            // Height 0 with weight 1 gives the WebView all the space left below the title.
            addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        setContentView(root)
        setTitle(title)
        // Without an address nothing is loaded, and the page stays blank.
        if (url.isNotEmpty()) {
            webView.loadUrl(url)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first walks the page history and leaves the activity only when there is none.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity finishes its own teardown.
        webView.destroy()
        super.onDestroy()
    }
}
