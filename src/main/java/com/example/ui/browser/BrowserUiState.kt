/*
 * A single snapshot of the browser screen: the open tabs, which one is current, downloads,
 * settings and which overlay is showing.
 */
package com.example.ui.browser

import com.example.domain.model.BrowserSettings
import com.example.domain.model.BrowserTab
import com.example.domain.model.DownloadItem

data class BrowserUiState(
    val tabs: List<BrowserTab> = emptyList(),
    val currentTabId: String = "",
    val downloads: List<DownloadItem> = emptyList(),
    val settings: BrowserSettings = BrowserSettings(),
    val showTabSwitcher: Boolean = false,
    val showDownloadsSheet: Boolean = false,
    val showSettingsDialog: Boolean = false,
    val showPrivacyNotice: Boolean = false,
) {
    /**
     * Null when no tab has currentTabId, as in the default state with an empty id and no tabs.
     */
    val currentTab: BrowserTab? get() = tabs.find { it.id == currentTabId }
    val tabCount: Int get() = tabs.size
}
