/*
 * Builds the browser's main screen from the view model's UI state. The state flow is collected
 * with lifecycle awareness, and every action in the top bar, sheets and dialogs is sent back to
 * the view model as a call. Three paths end the session and then call onExitBrowser: an ON_STOP
 * that is not a configuration change, a back press with no history, and the top bar's
 * clear-and-exit action. Each sheet or dialog is shown only while its flag in the state is true,
 * and dismissing it clears that flag through the view model.
 */
package com.example.ui.browser

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.browser.components.BrowserSettingsDialog
import com.example.ui.browser.components.BrowserTopBar
import com.example.ui.browser.components.DownloadsSheet
import com.example.ui.browser.components.PrivacyNoticeDialog
import com.example.ui.browser.components.TabSwitcherSheet
import com.example.ui.browser.components.WebViewContainer
import kotlinx.coroutines.launch

/**
 * Main browser screen.
 * Hosts the top bar, the webview, dialogs and bottom sheets.
 */
@Composable
fun BrowserScreen(
    viewModel: BrowserViewModel,
    onExitBrowser: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered so the same host survives recomposition and snackbars queued from the settings
    // callback are not lost.
    val snackbarHostState = remember { SnackbarHostState() }
    // Tied to this composition, so a pending snackbar coroutine is cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()

    // End the session when the screen is stopped, except during configuration changes
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                // A configuration change such as rotation also delivers ON_STOP, and this flag
                // tells the two apart. If the context is not an Activity, the cast yields null and
                // the comparison gives false, so every ON_STOP then ends the session.
                val isChangingConfigs = (context as? Activity)?.isChangingConfigurations == true
                if (!isChangingConfigs) {
                    // Wipe the session when the app goes to the background or is closed
                    viewModel.terminateSession(context)
                    onExitBrowser()
                }
            }
        }
        // Keyed on lifecycleOwner: if the owner changes, the effect is disposed and the observer
        // is moved to the new lifecycle.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer stops a lifecycle that outlives this screen from ending the
        // session afterwards.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // System back press handling
    BackHandler(enabled = true) {
        val activeTab = uiState.currentTab
        // A missing current tab counts as having no history, so the press ends the session instead
        // of navigating.
        if (activeTab != null && activeTab.canGoBack) {
            viewModel.goBack()
        } else {
            // No history left: end the session and leave the browser
            viewModel.terminateSession(context)
            onExitBrowser()
        }
    }

    // The top inset is left out, so the Scaffold pads its content only for the bottom and side
    // system bars.
    val toolbarInsets = WindowInsets.safeDrawing.only(
        WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal
    )

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            BrowserTopBar(
                currentTab = uiState.currentTab,
                tabCount = uiState.tabCount,
                onNavigate = { viewModel.navigate(it) },
                onBack = { viewModel.goBack() },
                onForward = { viewModel.goForward() },
                onReload = { viewModel.reload() },
                onStop = { viewModel.stopLoading() },
                onHome = { viewModel.goHome() },
                onOpenTabSwitcher = { viewModel.setShowTabSwitcher(true) },
                onOpenDownloads = { viewModel.setShowDownloads(true) },
                onOpenSettings = { viewModel.setShowSettings(true) },
                onShowPrivacyNotice = { viewModel.setShowPrivacyNotice(true) },
                onClearAndExit = {
                    viewModel.terminateSession(context)
                    onExitBrowser()
                }
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        },
        contentWindowInsets = toolbarInsets
    ) { paddingValues ->

        // Main embedded WebView wrapper area
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .imePadding() // Push web content up so the keyboard doesn't cover it
        ) {
            // With no current tab the box stays empty and no WebView is created.
            uiState.currentTab?.let { tab ->
                WebViewContainer(
                    tab = tab,
                    viewModel = viewModel,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }

        // --- UI Modals & Drawers ---

        if (uiState.showTabSwitcher) {
            // Selecting, closing or adding tabs goes through the view model, which updates
            // currentTab and tabCount in the state.
            TabSwitcherSheet(
                tabs = uiState.tabs,
                activeTabId = uiState.currentTabId,
                onSwitchTab = { viewModel.selectTab(it) },
                onCloseTab = { viewModel.closeTab(it) },
                onAddTab = { viewModel.newTab() },
                onDismiss = { viewModel.setShowTabSwitcher(false) }
            )
        }

        if (uiState.showDownloadsSheet) {
            DownloadsSheet(
                items = uiState.downloads,
                onClearLogs = { viewModel.clearDownloads() },
                onDismiss = { viewModel.setShowDownloads(false) }
            )
        }

        if (uiState.showSettingsDialog) {
            // Clearing data here ends the session but, unlike the other paths, does not call
            // onExitBrowser, so the user stays in the browser.
            BrowserSettingsDialog(
                settings = uiState.settings,
                onUpdateSettings = { viewModel.updateSettings(it) },
                onClearBrowserData = {
                    viewModel.terminateSession(context)
                    scope.launch {
                        // showSnackbar suspends until the snackbar is dismissed, so it must run in
                        // a coroutine.
                        snackbarHostState.showSnackbar("Browsing data, cookies, and cache cleared")
                    }
                },
                onDismiss = { viewModel.setShowSettings(false) }
            )
        }

        // Dismissal clears the flag through the view model, which closes the dialog on the next
        // recomposition.
        if (uiState.showPrivacyNotice) {
            PrivacyNoticeDialog(
                onDismiss = { viewModel.setShowPrivacyNotice(false) }
            )
        }
    }
}
