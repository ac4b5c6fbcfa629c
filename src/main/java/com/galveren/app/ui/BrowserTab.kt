/*
 * Holds one browser tab's id, title, icon and WebView. Its URL lives in Compose state, so UI that
 * reads url recomposes when the URL changes.
 */
package com.galveren.app.ui

import android.graphics.Bitmap
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.UUID

data class BrowserTab(
    val id: String = UUID.randomUUID().toString(),
    var title: String = "New Tab",
    var urlState: MutableState<String> = mutableStateOf("https://www.google.com"),
    var icon: Bitmap? = null,
    // Keep reference to WebView to maintain state
    var webView: WebView? = null
) {
    /**
     * Reads and writes urlState.value, so assigning url updates the observable state.
     */
    var url: String
        get() = urlState.value
        set(value) { urlState.value = value }
}
