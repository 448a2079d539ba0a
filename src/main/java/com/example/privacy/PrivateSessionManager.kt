/*
 * Stateless helpers for the private browser. isTracker and blockedResponse support request
 * interception, and upgradeToHttps rewrites navigations. FINGERPRINT_SCRIPT is injected as each
 * page starts. configurePrivateWebView adjusts one WebView's settings, and clearSession wipes what
 * that WebView and the shared stores have kept.
 */
package com.example.privacy

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewDatabase
import java.io.ByteArrayInputStream

/**
 * Keeps the private browser private: no cookies, cache or form data are kept, known trackers are
 * blocked, http is moved to https, and common fingerprinting APIs are neutralised.
 */
object PrivateSessionManager {

    // Known telemetry and analytics domains; their subdomains are blocked too.
    private val TRACKER_DOMAINS = setOf(
        "google-analytics.com", "googletagmanager.com", "googlesyndication.com", "doubleclick.net",
        "connect.facebook.net", "scorecardresearch.com", "hotjar.com", "mixpanel.com",
        "segment.io", "amplitude.com", "adnxs.com", "criteo.com", "quantserve.com", "taboola.com",
    )

    // Run at the start of every page: canvas, WebGL and audio read-outs give nothing, and
    // navigator.plugins, mimeTypes and hardware details look the same for everyone.
    val FINGERPRINT_SCRIPT = """
        (function() {
          var blank = function() { return undefined; };
          if (window.HTMLCanvasElement) {
            HTMLCanvasElement.prototype.toDataURL = function() { return 'data:,'; };
            HTMLCanvasElement.prototype.toBlob = blank;
          }
          if (window.CanvasRenderingContext2D) CanvasRenderingContext2D.prototype.getImageData = blank;
          if (window.WebGLRenderingContext) WebGLRenderingContext.prototype.getParameter = function() { return null; };
          if (window.WebGL2RenderingContext) WebGL2RenderingContext.prototype.getParameter = function() { return null; };
          window.AudioContext = undefined;
          window.OfflineAudioContext = undefined;
          Object.defineProperty(navigator, 'plugins', { get: function() { return []; } });
          Object.defineProperty(navigator, 'mimeTypes', { get: function() { return []; } });
          Object.defineProperty(navigator, 'hardwareConcurrency', { get: function() { return 2; } });
          Object.defineProperty(navigator, 'deviceMemory', { get: function() { return 2; } });
        })();
    """.trimIndent()

    /**
     * Turns off the HTTP cache and form saving for this WebView and refuses third-party cookies
     * for it. First-party cookies are still accepted.
     */
    fun configurePrivateWebView(webView: WebView) {
        webView.settings.apply {
            cacheMode = WebSettings.LOAD_NO_CACHE
            saveFormData = false
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false)
    }

    fun clearSession(context: Context, webView: WebView) {
        // Loading stops first so the page cannot write new data while the stores are being
        // emptied.
        webView.stopLoading()
        webView.clearCache(true)
        webView.clearHistory()
        webView.clearFormData()
        CookieManager.getInstance().apply {
            // The cookie store is shared by every WebView in the app, so this clears cookies for
            // all of them. flush then writes the store to disk.
            removeAllCookies(null)
            flush()
        }
        WebStorage.getInstance().deleteAllData()
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword()
    }

    fun isTracker(host: String?): Boolean {
        // A null host gives false, and lowercasing makes the comparison case-insensitive.
        val h = host?.lowercase() ?: return false
        // A host matches a listed domain exactly or as a subdomain. ads.doubleclick.net matches,
        // but notdoubleclick.net does not, because the dot is required.
        return TRACKER_DOMAINS.any { h == it || h.endsWith(".$it") }
    }

    /** An empty answer that the WebView gets instead of a tracker's resource. */
    fun blockedResponse(): WebResourceResponse =
        WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))

    fun upgradeToHttps(url: String): String =
        if (url.startsWith("http://", ignoreCase = true)) "https://" + url.substring(7) else url
}
