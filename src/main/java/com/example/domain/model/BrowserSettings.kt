package com.example.domain.model

/**
 * The defaults agree with the first tab the browser opens.
 */
data class BrowserSettings(
    val javaScriptEnabled: Boolean = true,
    val zoomEnabled: Boolean = true,
    val desktopSite: Boolean = false,
    val searchEngine: SearchEngine = SearchEngine.GOOGLE,
    val homepage: String = "https://www.google.com",
)
