/*
 * Copies WebView chrome callbacks into browser state: the page icon onto the tab and load progress
 * into shared Compose state.
 */
package com.galveren.app.ui

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.compose.runtime.MutableState

/** Отслеживает прогресс загрузки и значок страницы. */
internal class BrowserWebChromeClient(
    private val tab: BrowserTab,
    private val webProgressState: MutableState<Int>,
) : WebChromeClient() {
    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        tab.icon = icon
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // WebView reports values from 0 to 100, the same range BrowserWebViewClient writes at page
        // start and finish.
        webProgressState.value = newProgress
    }
}
