/*
 * Hosts one WebView in Compose and ties it to BrowserViewModel. Page, progress, title and error
 * events are reported for whichever tab is current when they fire. The view is attached to the
 * view model each time the tab id changes, and it is detached and destroyed when this composable
 * leaves composition.
 */
package com.example.ui.browser.components

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.example.domain.model.BrowserTab
import com.example.privacy.PrivateSessionManager
import com.example.ui.browser.BrowserViewModel

/**
 * The one WebView that serves every tab. It reports its page events for the current tab to the
 * view model, blocks trackers, moves http links to https and hands downloads to enqueueDownload.
 */
@Composable
fun WebViewContainer(
    tab: BrowserTab,
    viewModel: BrowserViewModel,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Remembered without keys, so one WebView lives as long as this composable stays in
    // composition, and every tab shares it.
    val webView = remember {
        WebView(context).apply {
            // Reads the view model's state on each call instead of capturing tab, so each event
            // goes to the tab that is current when it fires.
            val currentTabId = { viewModel.uiState.value.currentTabId }
            webViewClient = object : WebViewClient() {
                // Returning null lets the request load normally; only tracker hosts get the empty
                // response.
                override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                    if (PrivateSessionManager.isTracker(request.url.host)) PrivateSessionManager.blockedResponse() else null

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val url = request.url.toString()
                    val secureUrl = PrivateSessionManager.upgradeToHttps(url)
                    if (secureUrl == url) return false
                    view.loadUrl(secureUrl)
                    return true
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    view.evaluateJavascript(PrivateSessionManager.FINGERPRINT_SCRIPT, null)
                    viewModel.onPageStarted(currentTabId(), url)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    viewModel.onPageFinished(currentTabId(), url, view.title, view.canGoBack(), view.canGoForward())
                }

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    // Only main-frame failures mark the tab as failed; a failed image or script
                    // does not.
                    if (request.isForMainFrame) viewModel.onPageError(currentTabId(), error.description.toString())
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    viewModel.updateProgress(currentTabId(), newProgress)
                }

                override fun onReceivedTitle(view: WebView, title: String) {
                    viewModel.onTitleChanged(currentTabId(), title)
                }
            }
            setDownloadListener { url, userAgent, contentDisposition, mimetype, _ ->
                viewModel.enqueueDownload(context, url, userAgent, contentDisposition, mimetype)
            }
        }
    }

    DisposableEffect(webView) {
        onDispose {
            // The view is detached before it is destroyed, so the view model drops its reference
            // first.
            viewModel.detachWebView()
            webView.destroy()
        }
    }

    // A new tab id also follows a wiped session, which detached the WebView: attach it again and
    // show the tab's page.
    LaunchedEffect(tab.id) {
        viewModel.attachWebView(webView)
        // Loads only when the WebView shows a different url, so returning to a tab already on
        // screen does not reload it. The effect is keyed on tab.id alone, so a url change on the
        // same tab is not loaded here.
        if (webView.url != tab.url) webView.loadUrl(tab.url)
    }

    AndroidView(factory = { webView }, modifier = modifier)
}
