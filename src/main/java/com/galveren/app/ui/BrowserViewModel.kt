/*
 * Keeps the tab list and the active tab id in Compose state, and changes them through the methods
 * below. Construction opens one tab, and closing the last tab opens a fresh one.
 */
package com.galveren.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class BrowserViewModel {
    var tabs = mutableStateListOf<BrowserTab>()
    var activeTabId by mutableStateOf<String?>(null)
    var isTabsViewVisible by mutableStateOf(false)

    init {
        addNewTab()
    }

    fun addNewTab() {
        val newTab = BrowserTab()
        tabs.add(newTab)
        activeTabId = newTab.id
        isTabsViewVisible = false
    }

    fun closeTab(tab: BrowserTab) {
        tabs.remove(tab)
        // Releases the WebView's native resources once the tab leaves the list.
        tab.webView?.destroy()
        
        if (tabs.isEmpty()) {
            addNewTab()
        } else if (activeTabId == tab.id) {
            // A closed active tab hands focus to the last tab in the list.
            activeTabId = tabs.last().id
        }
    }

    fun selectTab(tab: BrowserTab) {
        activeTabId = tab.id
        isTabsViewVisible = false
    }

    fun getActiveTab(): BrowserTab? {
        // Returns null when activeTabId matches no tab.
        return tabs.find { it.id == activeTabId }
    }

    fun updateTabUrl(tab: BrowserTab, newUrl: String) {
        tab.url = newUrl
    }
}
