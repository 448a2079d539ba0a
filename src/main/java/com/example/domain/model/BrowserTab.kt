/*
 * State of one browser tab. A random UUID id is made unless one is given, and progress runs from 0
 * to 100.
 */
package com.example.domain.model

import java.util.UUID

data class BrowserTab(
    val id: String = UUID.randomUUID().toString(),
    val url: String,
    val title: String,
    val progress: Int = 0,
    val isLoading: Boolean = false,
    val hasError: Boolean = false,
    val errorDescription: String? = null,
    val canGoBack: Boolean = false,
    val canGoForward: Boolean = false,
)
