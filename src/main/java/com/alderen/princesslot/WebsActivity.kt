/*
 * Fills the activity with one WebView and loads the address from each intent it gets, whether the
 * launching one or a later one.
 */
package com.alderen.princesslot

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.alderen.princesslot.common.Config

class WebsActivity : AppCompatActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        // Must come after webView is assigned, because onNewIntent reads the lateinit field; an
        // intent with neither extra loads nothing.
        onNewIntent(intent)
    }

    /**
     * HomeActivity's tiles pass the address under ARG_URL, the push notification under STR_URL.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val url = intent.getStringExtra(HomeActivity.ARG_URL) ?: intent.getStringExtra(Config.STR_URL)
        url?.let { webView.loadUrl(it) }
    }
}
