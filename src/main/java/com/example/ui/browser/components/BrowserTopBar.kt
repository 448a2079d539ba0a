/*
 * Top bar of the private browser. It has an address field, a tabs button with a count badge, an
 * overflow menu and a row of navigation buttons, with a progress bar and error text for the
 * current tab below. Its only local state is the typed address and whether the menu is open;
 * everything else comes from currentTab and leaves through the callbacks. Because remember is
 * keyed on the tab's url, unsubmitted text is replaced whenever the tab navigates or another tab
 * becomes current.
 */
package com.example.ui.browser.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.domain.model.BrowserTab

/**
 * Address bar, navigation buttons, tab count and the browser menu. The icons and menu labels come
 * from ComposableSingletonsBrowserTopBar.kt.
 */
@Composable
fun BrowserTopBar(
    currentTab: BrowserTab?,
    tabCount: Int,
    onNavigate: (String) -> Unit,
    onBack: () -> Unit,
    onForward: () -> Unit,
    onReload: () -> Unit,
    onStop: () -> Unit,
    onHome: () -> Unit,
    onOpenTabSwitcher: () -> Unit,
    onOpenDownloads: () -> Unit,
    onOpenSettings: () -> Unit,
    onShowPrivacyNotice: () -> Unit,
    onClearAndExit: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The field follows the tab's url until the user types; submitting navigates.
    var address by remember(currentTab?.url) { mutableStateOf(currentTab?.url.orEmpty()) }
    // This state is remembered but not saved, so the menu is closed again after the activity is
    // recreated.
    var menuExpanded by remember { mutableStateOf(false) }

    Surface(modifier = modifier.fillMaxWidth(), tonalElevation = 3.dp) {
        Column(modifier = Modifier.statusBarsPadding()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Pressing Go passes the typed text unchanged to onNavigate and leaves it in the
                // field. The URI keyboard with a Go action suits both addresses and search words.
                OutlinedTextField(
                    value = address,
                    onValueChange = { address = it },
                    singleLine = true,
                    placeholder = { Text("Search or type a URL") },
                    trailingIcon = {
                        if (address.isNotEmpty()) {
                            // Clearing empties only the field; the tab's page and url stay as they
                            // are. The button appears only while there is text.
                            IconButton(onClick = { address = "" }) { clearIcon(currentComposer, 0) }
                        }
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Go),
                    keyboardActions = KeyboardActions(onGo = { onNavigate(address) }),
                    modifier = Modifier.weight(1f).padding(start = 8.dp).testTag("browser_address_field")
                )
                IconButton(onClick = onOpenTabSwitcher) {
                    // The badge shows tabCount exactly as given, so three open tabs show 3.
                    BadgedBox(badge = { Badge { Text("$tabCount") } }) { tabsIcon(currentComposer, 0) }
                }
                Box {
                    IconButton(onClick = { menuExpanded = true }) { menuIcon(currentComposer, 0) }
                    // Each item closes the menu before running its callback, so the menu does not
                    // stay open behind whatever the callback shows.
                    DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                        DropdownMenuItem(
                            text = { downloadsLabel(currentComposer, 0) },
                            leadingIcon = { downloadsIcon(currentComposer, 0) },
                            onClick = { menuExpanded = false; onOpenDownloads() }
                        )
                        DropdownMenuItem(
                            text = { settingsLabel(currentComposer, 0) },
                            leadingIcon = { settingsIcon(currentComposer, 0) },
                            onClick = { menuExpanded = false; onOpenSettings() }
                        )
                        DropdownMenuItem(
                            text = { privacyNoticeLabel(currentComposer, 0) },
                            leadingIcon = { privacyNoticeIcon(currentComposer, 0) },
                            onClick = { menuExpanded = false; onShowPrivacyNotice() }
                        )
                        // onClearAndExit is passed on as is; the caller decides what is cleared
                        // and where the user goes next.
                        DropdownMenuItem(
                            text = { exitSessionLabel(currentComposer, 0) },
                            leadingIcon = { exitSessionIcon(currentComposer, 0) },
                            onClick = { menuExpanded = false; onClearAndExit() }
                        )
                    }
                }
            }
            // Second row: history and page controls spread evenly across the width.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
                IconButton(onClick = onForward) {
                    Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "Forward")
                }
                // While the tab is loading, the reload button becomes a stop button. With no
                // current tab, the reload button shows.
                if (currentTab?.isLoading == true) {
                    IconButton(onClick = onStop) { stopIcon(currentComposer, 0) }
                } else {
                    IconButton(onClick = onReload) { reloadIcon(currentComposer, 0) }
                }
                // The bar does not know the homepage; onHome is forwarded unchanged.
                IconButton(onClick = onHome) { homeIcon(currentComposer, 0) }
            }
            // Without a current tab, nothing is drawn below the buttons.
            currentTab?.let { tab ->
                if (tab.isLoading) {
                    // Progress runs from 0 to 100, so 45 becomes 0.45 of the bar's width.
                    LinearProgressIndicator(progress = { tab.progress / 100f }, modifier = Modifier.fillMaxWidth())
                }
                // Shows the tab's own error text, or a generic message when it has none.
                if (tab.hasError) {
                    Text(
                        text = tab.errorDescription ?: "This page could not be loaded",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                    )
                }
            }
        }
    }
}
