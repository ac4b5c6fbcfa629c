/*
 * Setup runs in a fixed order: the local proxy starts on an IO thread, then, where WebView
 * supports proxy override, the app's WebView traffic is routed to its loopback port, and only then
 * does proxyReady let a WebView be created. Tabs come from a BrowserViewModel remembered for the
 * screen's life, and each tab keeps its own WebView for reuse. A progress state from 0 to 100,
 * shared with the WebView clients, drives the bar under the address row.
 */
package com.galveren.app.ui

import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.webkit.ProxyConfig
import androidx.webkit.ProxyController
import androidx.webkit.WebViewFeature
import com.galveren.app.R
import com.galveren.app.data.ProxyItem
import com.galveren.app.proxy.LocalSocksProxy
import com.galveren.app.ui.theme.Navy900
import com.galveren.app.ui.theme.TextWhite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Browses in tabs through a LocalSocksProxy that forwards to the given upstream proxy. Pages load
 * only once the proxy runs; leaving the screen stops it.
 */
@Composable
fun BrowserScreen(proxy: ProxyItem, onExit: () -> Unit) {
    val viewModel = remember { BrowserViewModel() }
    // Keyed on proxy: a different upstream gives a new LocalSocksProxy, and since both effects are
    // keyed on it, the old one is stopped and the new one started.
    val localProxy = remember(proxy) { LocalSocksProxy(proxy) }
    val progress = remember { mutableStateOf(100) }
    var proxyReady by remember { mutableStateOf(false) }
    val overrideSupported = remember { WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE) }

    LaunchedEffect(localProxy) {
        // The local port is known only after the start returns, so the proxy rule is built after
        // it.
        withContext(Dispatchers.IO) { startLocalProxy(localProxy) }
        if (overrideSupported) {
            val config = ProxyConfig.Builder().addProxyRule("socks://127.0.0.1:${localProxy.localPort}").build()
            ProxyController.getInstance().setProxyOverride(config, Runnable::run) {}
        }
        proxyReady = true
    }
    DisposableEffect(localProxy) {
        onDispose {
            // ProxyController applies to every WebView in the app, so the override is cleared here
            // along with stopping the proxy.
            localProxy.stop()
            if (overrideSupported) ProxyController.getInstance().clearProxyOverride(Runnable::run) {}
        }
    }
    // System back leaves the browser through onExit rather than going back in a page's history.
    BackHandler(onBack = onExit)

    val tab = viewModel.getActiveTab()
    Column(modifier = Modifier.fillMaxSize().background(Navy900).statusBarsPadding().navigationBarsPadding()) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Keyed on the tab and its url, the field resets when another tab is shown or the url
            // changes, and keeps typed text otherwise.
            var address by remember(tab, tab?.url) { mutableStateOf(tab?.url ?: "") }
            OutlinedTextField(
                value = address,
                onValueChange = { address = it },
                modifier = Modifier.weight(1f),
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
                keyboardActions = KeyboardActions(onGo = {
                    tab?.let {
                        // The typed text is stored and loaded as it is, with no scheme added.
                        viewModel.updateTabUrl(it, address)
                        it.webView?.loadUrl(address)
                    }
                })
            )
            TextButton(onClick = { viewModel.isTabsViewVisible = true }) {
                Text(viewModel.tabs.size.toString(), color = TextWhite)
            }
            IconButton(onClick = viewModel::addNewTab) {
                Icon(Icons.Default.Add, stringResource(R.string.new_tab), tint = TextWhite)
            }
        }
        if (progress.value < 100) LinearProgressIndicator(progress = { progress.value / 100f }, modifier = Modifier.fillMaxWidth())

        if (viewModel.isTabsViewVisible) {
            // The overview replaces the AndroidView, which leaves composition, while each WebView
            // stays referenced from its tab.
            TabsOverview(viewModel)
        } else if (tab != null && proxyReady) {
            // key(tab.id) makes a change of tab create a fresh AndroidView, so its factory runs
            // for the new tab instead of the previous view being kept.
            key(tab.id) {
                AndroidView(modifier = Modifier.fillMaxSize(), factory = { context ->
                    tab.webView?.also { (it.parent as? ViewGroup)?.removeView(it) } ?: WebView(context).apply {
                        settings.javaScriptEnabled = true
                        webViewClient = BrowserWebViewClient(tab, progress)
                        webChromeClient = BrowserWebChromeClient(tab, progress)
                        loadUrl(tab.url)
                        tab.webView = this
                    }
                })
            }
        }
    }
}
