/*
 * Robolectric tests for BrowserViewModel attached to a real WebView. They cover address-bar
 * resolution, tab closing, download tracking through the shadow DownloadManager, settings pushed
 * onto the WebView, session termination, and PrivateSessionManager's tracker and HTTPS helpers.
 * Most checks read uiState right after a call, so those calls must update state synchronously;
 * only the download status is awaited with idleUntil.
 */
package com.example.ui.browser

import android.app.DownloadManager
import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.domain.model.DownloadStatus
import com.example.domain.model.SearchEngine
import com.example.idleUntil
import com.example.privacy.PrivateSessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class BrowserViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val webView = WebView(context)
    /**
     * The WebView is attached before any test runs, so navigation and settings changes reach it.
     */
    private val viewModel = BrowserViewModel().apply { attachWebView(webView) }
    /**
     * A getter, so every read sees the latest uiState value rather than a snapshot.
     */
    private val state get() = viewModel.uiState.value

    /**
     * Navigates, then checks that the WebView loaded exactly the URL the current tab records, and
     * returns that URL.
     */
    private fun loaded(input: String): String {
        viewModel.navigate(input)
        assertEquals(shadowOf(webView).lastLoadedUrl, state.currentTab!!.url)
        return state.currentTab!!.url
    }

    @Test
    fun addressBarResolvesUrlsDomainsAndSearches() {
        // Surrounding spaces are trimmed before resolution.
        assertEquals("https://example.com/a", loaded("  https://example.com/a "))
        // A bare domain gets an https scheme.
        assertEquals("https://example.org", loaded("example.org"))
        // An explicit http URL is upgraded to https.
        assertEquals("https://plain.net/x", loaded("http://plain.net/x"))
        // Text that is not a URL becomes a Google search with a form-encoded query: the spaces
        // become "+" and "&" becomes "%26".
        assertEquals("https://www.google.com/search?q=cats+%26+dogs", loaded("cats & dogs"))
        // Changing the search engine setting changes the search URL template used by later
        // navigations.
        viewModel.updateSettings(state.settings.copy(searchEngine = SearchEngine.DUCKDUCKGO))
        assertEquals("https://duckduckgo.com/?q=cats", loaded("cats"))
    }

    @Test
    fun closingTabsNeverLeavesNone() {
        // The view model starts with one tab, so after two newTab calls there are exactly three,
        // in creation order.
        val first = state.currentTabId
        viewModel.newTab()
        viewModel.newTab("https://third.example")
        val (_, second, third) = state.tabs.map { it.id }
        viewModel.selectTab(second)
        // Closing a tab that is not selected keeps the current selection.
        viewModel.closeTab(first)
        assertEquals(listOf(second, third), state.tabs.map { it.id })
        assertEquals(second, state.currentTabId)
        // Closing the selected tab selects the next one and loads its URL into the WebView.
        viewModel.closeTab(second)
        assertEquals(third, state.currentTabId)
        assertEquals("https://third.example", shadowOf(webView).lastLoadedUrl)
        // Closing the last tab opens a fresh one at the homepage, so the count never drops to
        // zero.
        viewModel.closeTab(third)
        assertEquals(1, state.tabCount)
        assertEquals(state.settings.homepage, state.currentTab!!.url)
    }

    @Test
    fun downloadsAreEnqueuedAndFollowTheirStatus() {
        val manager = context.getSystemService(DownloadManager::class.java)
        // The item's file name comes out as the URL's last path segment, and its status starts as
        // RUNNING.
        viewModel.enqueueDownload(context, "https://example.com/file.pdf", null, null, "application/pdf")
        val item = state.downloads.single()
        assertEquals("file.pdf", item.fileName)
        assertEquals(DownloadStatus.RUNNING, item.status)
        // item.id is used as the DownloadManager id, so the shadow request can be looked up and
        // given a finished status and sizes.
        shadowOf(manager.let { shadowOf(it).getRequest(item.id) }).apply {
            status = DownloadManager.STATUS_SUCCESSFUL
            totalSize = 2048
            bytesSoFar = 2048
        }
        // The status change only reaches uiState after looper time passes, so the test advances it
        // until SUCCESSFUL shows.
        idleUntil { state.downloads.single().status == DownloadStatus.SUCCESSFUL }
        assertEquals(2048, state.downloads.single().fileSize)
        viewModel.clearDownloads()
        assertTrue(state.downloads.isEmpty())
    }

    @Test
    fun settingsAreAppliedToTheWebView() {
        // Turning on desktopSite switches the user agent to one containing "X11".
        viewModel.updateSettings(state.settings.copy(javaScriptEnabled = false, zoomEnabled = false, desktopSite = true))
        assertFalse(webView.settings.javaScriptEnabled)
        assertFalse(webView.settings.supportZoom())
        assertTrue(webView.settings.userAgentString.contains("X11"))
    }

    @Test
    fun terminatingTheSessionWipesIt() {
        // A cookie is set first, so the null check afterwards shows that terminateSession clears
        // cookies.
        CookieManager.getInstance().setCookie("https://example.com", "id=1")
        viewModel.newTab("https://example.com")
        viewModel.enqueueDownload(context, "https://example.com/f.zip", null, null, null)
        viewModel.terminateSession(context)
        assertNull(CookieManager.getInstance().getCookie("https://example.com"))
        assertEquals(1, state.tabCount)
        assertTrue(state.downloads.isEmpty())
    }

    @Test
    fun trackersAreBlockedAndHttpIsUpgraded() {
        // Matching ignores case and covers subdomains. "notdoubleclick.net" shows that a host
        // merely ending in the same letters does not match, and null is never a tracker.
        assertTrue(PrivateSessionManager.isTracker("www.google-analytics.com"))
        assertTrue(PrivateSessionManager.isTracker("DoubleClick.net"))
        assertFalse(PrivateSessionManager.isTracker("notdoubleclick.net"))
        assertFalse(PrivateSessionManager.isTracker(null))
        // The scheme check ignores case, and schemes other than http are returned unchanged.
        assertEquals("https://a.b/c", PrivateSessionManager.upgradeToHttps("HTTP://a.b/c"))
        assertEquals("ftp://a.b", PrivateSessionManager.upgradeToHttps("ftp://a.b"))
    }
}
