/*
 * A bottom sheet listing the open tabs, with the current one highlighted, a close button on each
 * row and a New tab button. It keeps no state: tapping a row, closing a tab or adding one only
 * reports to the caller. The caller owns the tab list and decides whether the sheet stays open.
 */
package com.example.ui.browser.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.model.BrowserTab

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TabSwitcherSheet(
    tabs: List<BrowserTab>,
    activeTabId: String,
    onSwitchTab: (String) -> Unit,
    onCloseTab: (String) -> Unit,
    onAddTab: () -> Unit,
    onDismiss: () -> Unit
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(bottom = 16.dp)) {
            LazyColumn {
                // Rows are keyed by tab id, so a row keeps its identity when other tabs are closed
                // or added. The row whose id equals activeTabId gets the secondary container
                // colour.
                items(tabs, key = { it.id }) { tab ->
                    ListItem(
                        headlineContent = { Text(tab.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        supportingContent = { Text(tab.url, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        trailingContent = {
                            IconButton(onClick = { onCloseTab(tab.id) }) {
                                // The description names the tab so screen readers can tell the
                                // close buttons apart.
                                Icon(Icons.Default.Close, contentDescription = "Close tab ${tab.title}")
                            }
                        },
                        colors = ListItemDefaults.colors(
                            containerColor = if (tab.id == activeTabId) MaterialTheme.colorScheme.secondaryContainer
                            else MaterialTheme.colorScheme.surface
                        ),
                        modifier = Modifier.clickable { onSwitchTab(tab.id) }
                    )
                }
            }
            // This only reports through onAddTab; the caller chooses the new tab's url and whether
            // it becomes current.
            TextButton(onClick = onAddTab, modifier = Modifier.padding(horizontal = 16.dp)) {
                // No description is needed, since the Text beside it already says New tab.
                Icon(Icons.Default.Add, contentDescription = null)
                Text("New tab")
            }
        }
    }
}
