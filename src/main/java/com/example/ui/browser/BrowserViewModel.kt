/*
 * Keeps the whole browser screen as one immutable BrowserUiState in a StateFlow, and turns each
 * user action and WebView callback into a new copy of it. Tabs exist only as entries in that
 * state. Every tab shares the one attached WebView, so opening, selecting or closing a tab reloads
 * that view with the chosen tab's url. Navigation, reload and history calls do nothing until
 * attachWebView has supplied a view. Downloads are handed to DownloadManager and mirrored in the
 * state by a single polling coroutine, which terminateSession and onCleared cancel.
 */
package com.example.ui.browser

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.domain.model.BrowserSettings
import com.example.domain.model.BrowserTab
import com.example.domain.model.DownloadItem
import com.example.domain.model.DownloadStatus
import com.example.domain.model.SearchEngine
import com.example.privacy.PrivateSessionManager
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BrowserViewModel : ViewModel() {

    // Connected WebView instance directly associated with this screen instance
    private var activeWebView: WebView? = null

    /**
     * Every change is made through update with copy, so collectors of uiState see each step as a
     * new value.
     */
    private val _uiState = MutableStateFlow(BrowserUiState())
    val uiState: StateFlow<BrowserUiState> = _uiState.asStateFlow()

    init {
        // The starting tab only seeds the state. Attaching a view does not load it; a url loads
        // only through navigate or a tab action.
        val initialTab = BrowserTab(url = "https://www.google.com", title = "Google")
        _uiState.update { it.copy(tabs = listOf(initialTab), currentTabId = initialTab.id) }
    }

    // Attach native WebView container
    fun attachWebView(webView: WebView) {
        activeWebView = webView
        // PrivateSessionManager configures the view first and applyWebSettings runs last, so the
        // current settings decide each property that method writes.
        PrivateSessionManager.configurePrivateWebView(webView)
        applyWebSettings(webView, _uiState.value.settings)
    }

    // Detach the current WebView
    fun detachWebView() {
        activeWebView = null
    }

    // Apply properties to android.webkit.WebSettings
    fun applyWebSettings(webView: WebView, settings: BrowserSettings) {
        // DOM storage and the database are on whatever the settings say; only JavaScript, zoom and
        // the user agent follow BrowserSettings. Zoom buttons are never displayed, so zooming is
        // by gesture only.
        webView.settings.apply {
            javaScriptEnabled = settings.javaScriptEnabled
            domStorageEnabled = true
            databaseEnabled = true
            setSupportZoom(settings.zoomEnabled)
            builtInZoomControls = settings.zoomEnabled
            displayZoomControls = false
            
            // Switch desktop mode or mobile mode
            if (settings.desktopSite) {
                // Both branches set wide viewport and overview mode, so the user agent is the only
                // thing that differs between desktop and mobile mode.
                userAgentString = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
                useWideViewPort = true
                loadWithOverviewMode = true
            } else {
                userAgentString = null // Resets to default system UA
                useWideViewPort = true
                loadWithOverviewMode = true
            }
        }
    }

    // --- Actions / Controls ---
    
    fun navigate(input: String) {
        // Trimming lets a pasted url with spaces around it pass the scheme test in resolveUrl. An
        // all-space input returns without touching the state.
        val cleanInput = input.trim()
        if (cleanInput.isBlank()) return
        
        // The tab's url is written before the load so the address bar shows the target at once.
        // onPageStarted later overwrites it with the url the view reports.
        val targetUrl = PrivateSessionManager.upgradeToHttps(resolveUrl(cleanInput, _uiState.value.settings.searchEngine))
        val currentId = _uiState.value.currentTabId
        
        updateTab(currentId) { it.copy(url = targetUrl) }
        activeWebView?.loadUrl(targetUrl)
    }

    private fun resolveUrl(input: String, searchEngine: SearchEngine): String {
        return if (input.startsWith("http://", ignoreCase = true) || input.startsWith("https://", ignoreCase = true)) {
            input
        } else if (input.contains(".") && !input.contains(" ")) {
            // Looks like a domain name or IP
            "https://$input"
        } else {
            // Treat as query keyword search!
            String.format(searchEngine.searchUrlTemplate, URLEncoder.encode(input, StandardCharsets.UTF_8.toString()))
        }
    }

    fun goBack() {
        // Back and forward use the view's own history, which all tabs share. The can-check makes a
        // call with no history do nothing.
        activeWebView?.let {
            if (it.canGoBack()) it.goBack()
        }
    }

    fun goForward() {
        activeWebView?.let {
            if (it.canGoForward()) it.goForward()
        }
    }

    fun reload() {
        activeWebView?.reload()
    }

    fun stopLoading() {
        activeWebView?.stopLoading()
    }

    fun goHome() {
        // Going home runs through navigate, so the homepage setting is resolved and upgraded to
        // https just like typed input.
        navigate(_uiState.value.settings.homepage)
    }

    // --- Tab Management ---

    fun newTab(url: String = _uiState.value.settings.homepage) {
        // The default url is read from the settings at call time. The tab becomes current and the
        // switcher closes. Its title stays New Tab until onTitleChanged or onPageFinished replaces
        // it.
        val newTab = BrowserTab(
            url = url,
            title = "New Tab"
        )
        _uiState.update {
            it.copy(
                tabs = it.tabs + newTab,
                currentTabId = newTab.id,
                showTabSwitcher = false
            )
        }
        activeWebView?.loadUrl(url)
    }

    fun selectTab(tabId: String) {
        // An unknown id returns with no change. Otherwise the stored url is loaded again in the
        // shared view.
        val tab = _uiState.value.tabs.find { it.id == tabId } ?: return
        _uiState.update { it.copy(currentTabId = tab.id, showTabSwitcher = false) }
        activeWebView?.loadUrl(tab.url)
    }

    fun closeTab(tabId: String) {
        val currentTabs = _uiState.value.tabs
        // While one tab or none is left, any close request, whatever its id, replaces the list
        // with a fresh homepage tab, so this branch never leaves the list empty.
        if (currentTabs.size <= 1) {
            // Can't close the final tab. Reset it instead!
            val freshTab = BrowserTab(url = _uiState.value.settings.homepage, title = "Google")
            _uiState.update {
                it.copy(
                    tabs = listOf(freshTab),
                    currentTabId = freshTab.id
                )
            }
            activeWebView?.loadUrl(freshTab.url)
            return
        }

        val remainingTabs = currentTabs.filter { it.id != tabId }
        // Closing the current tab selects the last remaining tab, which is the most recently added
        // one. With tabs A, B, C and B current, closing B selects C, and closing A keeps B.
        val newActiveId = if (_uiState.value.currentTabId == tabId) {
            remainingTabs.last().id
        } else {
            _uiState.value.currentTabId
        }

        _uiState.update {
            it.copy(
                tabs = remainingTabs,
                currentTabId = newActiveId
            )
        }

        // The homepage is the fallback when the chosen id is not among the remaining tabs. The
        // view reloads even when a background tab was closed, so the current page is fetched
        // again.
        val newTabUrl = remainingTabs.find { it.id == newActiveId }?.url ?: _uiState.value.settings.homepage
        activeWebView?.loadUrl(newTabUrl)
    }

    // --- URL changes and Load events ---

    fun updateProgress(tabId: String, progress: Int) {
        // isLoading stays true for any progress below 100.
        updateTab(tabId) { it.copy(progress = progress, isLoading = progress < 100) }
    }

    fun onPageStarted(tabId: String, url: String) {
        // A new load clears the earlier error, so an error shown by onPageError goes away once the
        // next page starts.
        updateTab(tabId) {
            it.copy(url = url, isLoading = true, hasError = false, errorDescription = null)
        }
    }

    fun onPageFinished(tabId: String, url: String, title: String?, canGoBack: Boolean, canGoForward: Boolean) {
        // A null or blank title keeps the previous one, so a page without a title does not blank
        // the tab label.
        updateTab(tabId) {
            it.copy(
                url = url,
                title = if (title.isNullOrBlank()) it.title else title,
                progress = 100,
                isLoading = false,
                canGoBack = canGoBack,
                canGoForward = canGoForward
            )
        }
    }

    fun onTitleChanged(tabId: String, title: String) {
        updateTab(tabId) { it.copy(title = title) }
    }

    fun onPageError(tabId: String, description: String) {
        // Loading stops, but the url and progress keep their last values.
        updateTab(tabId) {
            it.copy(
                isLoading = false,
                hasError = true,
                errorDescription = description
            )
        }
    }

    /**
     * Every per-tab callback goes through here. An id with no matching tab leaves the list
     * unchanged, so late callbacks for a closed tab are dropped. The lambda runs inside update,
     * which may call it again if another update races.
     */
    private fun updateTab(tabId: String, transform: (BrowserTab) -> BrowserTab) {
        _uiState.update { currentState ->
            val updatedTabs = currentState.tabs.map {
                if (it.id == tabId) transform(it) else it
            }
            currentState.copy(tabs = updatedTabs)
        }
    }

    // --- Toggling UI overlays ---

    fun setShowTabSwitcher(show: Boolean) {
        // These flags only drive what the screen shows; none of them touches the WebView.
        _uiState.update { it.copy(showTabSwitcher = show) }
    }

    fun setShowDownloads(show: Boolean) {
        _uiState.update { it.copy(showDownloadsSheet = show) }
    }

    fun setShowSettings(show: Boolean) {
        _uiState.update { it.copy(showSettingsDialog = show) }
    }

    fun setShowPrivacyNotice(show: Boolean) {
        _uiState.update { it.copy(showPrivacyNotice = show) }
    }

    // --- Configurations ---

    fun updateSettings(newSettings: BrowserSettings) {
        // The state changes first, then the live view gets the new settings at once. Without a
        // view, attachWebView applies them later from the state.
        _uiState.update { it.copy(settings = newSettings) }
        activeWebView?.let {
            applyWebSettings(it, newSettings)
        }
    }

    // --- Custom Downloader ---

    fun enqueueDownload(context: Context, url: String, userAgent: String?, contentDisposition: String?, mimetype: String?) {
        try {
            // The name comes from the url, the content disposition and the mime type. The same
            // name is used for the notification title, the destination path and the list item.
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
            val uri = Uri.parse(url)
            val request = DownloadManager.Request(uri).apply {
                setTitle(fileName)
                setDescription("Downloading $fileName in Notes Plus Private Browser")
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setAllowedOverMetered(true)
                setAllowedOverRoaming(true)
                try {
                    // If the public Downloads folder cannot be used, the file goes to the app's
                    // external files Downloads folder instead, without the subfolder.
                    setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "NotesPlus/$fileName")
                } catch (e: Exception) {
                    setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
                }
            }

            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The returned id keys the DownloadManager row. It becomes the item's id, which the
            // poller queries by.
            val downloadId = downloadManager.enqueue(request)

            // The size starts at 0 and is filled in once the poller reads a total above zero.
            val downloadItem = DownloadItem(
                id = downloadId,
                fileName = fileName,
                fileSize = 0L,
                status = DownloadStatus.RUNNING,
                mimetype = mimetype ?: "*/*"
            )

            _uiState.update {
                // New downloads go to the front of the list.
                it.copy(downloads = listOf(downloadItem) + it.downloads)
            }

            // Launch dynamic polling mechanism to continuously audit progress and update the visual Downloads panel!
            startDownloadPolling(context)

        } catch (e: Exception) {
            // A download that cannot be enqueued is reported, as it never reaches the list.
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Holds the single polling job, so a second poller is not started while one is still active.
     */
    private var downloadPollerJob: Job? = null

    private fun startDownloadPolling(context: Context) {
        // A download enqueued while polling runs just joins the list, and the running loop picks
        // it up on its next pass.
        if (downloadPollerJob?.isActive == true) return

        downloadPollerJob = viewModelScope.launch {
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            
            while (isActive) {
                // Each pass waits one second, then queries only items still RUNNING or PENDING.
                // When none are left the loop breaks, and the next enqueue starts a new poller.
                delay(1000)

                val currentList = _uiState.value.downloads
                val runningIds = currentList.filter { it.status == DownloadStatus.RUNNING || it.status == DownloadStatus.PENDING }.map { it.id }

                if (runningIds.isEmpty()) {
                    // No download is pending or running anymore
                    break
                }

                // Iterate and query details of active IDs
                for (id in runningIds) {
                    val query = DownloadManager.Query().setFilterById(id)
                    // The query may return null, in which case nothing happens for this id. use
                    // closes the cursor after reading.
                    downloadManager.query(query)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val bytesSoFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                            val totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                            val statusCol = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                            val fileUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))

                            // Any status not matched here, including the running status, maps to
                            // RUNNING.
                            val parsedStatus = when (statusCol) {
                                DownloadManager.STATUS_SUCCESSFUL -> DownloadStatus.SUCCESSFUL
                                DownloadManager.STATUS_FAILED -> DownloadStatus.FAILED
                                DownloadManager.STATUS_PAUSED -> DownloadStatus.PAUSED
                                DownloadManager.STATUS_PENDING -> DownloadStatus.PENDING
                                else -> DownloadStatus.RUNNING
                            }

                            _uiState.update { state ->
                                val updatedList = state.downloads.map {
                                    if (it.id == id) {
                                        // Only a total above zero replaces the stored size, so a
                                        // size once read is not lost.
                                        it.copy(
                                            fileSize = if (totalBytes > 0) totalBytes else it.fileSize,
                                            status = parsedStatus,
                                            bytesSoFar = bytesSoFar,
                                            localUri = fileUri
                                        )
                                    } else it
                                }
                                state.copy(downloads = updatedList)
                            }
                        } else {
                            // The row is gone once the download is cancelled, for example from
                            // its notification, so the item is marked failed and polled no more.
                            _uiState.update { state ->
                                state.copy(downloads = state.downloads.map { if (it.id == id) it.copy(status = DownloadStatus.FAILED) else it })
                            }
                        }
                    }
                }
            }
        }
    }

    fun clearDownloads() {
        // The loop stops on its next pass once the list holds no pending or running ids.
        _uiState.update { it.copy(downloads = emptyList()) }
    }

    // --- Incognito Security ---

    fun terminateSession(context: Context) {
        // The poller is cancelled first, so no poll pass runs while the session is being cleared.
        downloadPollerJob?.cancel()
        activeWebView?.let {
            PrivateSessionManager.clearSession(context, it)
        }
        // The view reference is dropped, so navigation does nothing until attachWebView is called
        // again.
        activeWebView = null
        
        // Reset tabs, downloads and open panels; settings and the privacy notice flag are kept
        val freshTab = BrowserTab(url = _uiState.value.settings.homepage, title = "Google")
        _uiState.update {
            it.copy(
                tabs = listOf(freshTab),
                currentTabId = freshTab.id,
                downloads = emptyList(),
                showTabSwitcher = false,
                showDownloadsSheet = false,
                showSettingsDialog = false
            )
        }
    }

    override fun onCleared() {
        super.onCleared()
        downloadPollerJob?.cancel()
        activeWebView?.let {
            // Any exception from destroy is ignored, so the reference below is still cleared.
            try { it.destroy() } catch (e: Exception) {}
        }
        activeWebView = null
    }
}
