/*
 * Keeps the tab's url and title in step with page loads, and brackets progress by setting it to 0
 * when a page starts and 100 when it finishes; load errors are only logged.
 */
package com.galveren.app.ui

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

/** Следит за загрузкой страниц во вкладке. */
internal class BrowserWebViewClient(
    private val tab: BrowserTab,
    private val webProgressState: MutableState<Int>,
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // A null url leaves the tab's previous address in place.
        url?.let { tab.url = it }
        webProgressState.value = 0
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        url?.let { tab.url = it }
        // Falls back to "Tab" when the view or its title is null.
        tab.title = view?.title ?: "Tab"
        webProgressState.value = 100
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        Log.e("VPN_BROWSER", "Page Load Error: ${error?.description}")
    }
}
