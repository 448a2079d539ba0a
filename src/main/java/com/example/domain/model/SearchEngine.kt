/*
 * The search engines the browser offers. With GOOGLE, the query cats fills the template to give
 * …/search?q=cats.
 */
package com.example.domain.model

/**
 * searchUrlTemplate is a format string that takes the URL-encoded query.
 */
enum class SearchEngine(val label: String, val searchUrlTemplate: String) {
    GOOGLE("Google", "https://www.google.com/search?q=%s"),
    DUCKDUCKGO("DuckDuckGo", "https://duckduckgo.com/?q=%s"),
    BING("Bing", "https://www.bing.com/search?q=%s"),
}
