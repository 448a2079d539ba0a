/*
 * A bottom sheet listing downloads, each with its name, size and status, plus a progress bar while
 * it runs. It only displays the items it is given; clearing the list and closing the sheet go to
 * the caller's callbacks.
 */
package com.example.ui.browser.components

import android.text.format.Formatter
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.domain.model.DownloadItem
import com.example.domain.model.DownloadStatus

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadsSheet(
    items: List<DownloadItem>,
    onClearLogs: () -> Unit,
    onDismiss: () -> Unit
) {
    // Formatter needs a context to format sizes in the device's locale.
    val context = LocalContext.current
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(bottom = 16.dp)) {
            // The message sits above an empty LazyColumn, which draws nothing.
            if (items.isEmpty()) {
                Text("No downloads", modifier = Modifier.padding(16.dp))
            }
            LazyColumn {
                // Rows are keyed by download id, so each keeps its identity when items are added,
                // removed or reordered.
                items(items, key = { it.id }) { item ->
                    // The size is 0 until DownloadManager reports a total.
                    val size = if (item.fileSize > 0) Formatter.formatShortFileSize(context, item.fileSize) else "Unknown size"
                    ListItem(
                        headlineContent = { Text(item.fileName) },
                        supportingContent = {
                            Column {
                                // The status name is lowercased, giving text such as "2.4 MB ·
                                // running".
                                Text("$size · ${item.status.name.lowercase()}")
                                // The bar requires a known size, which also avoids dividing by
                                // zero. For example, 512 of 2048 bytes gives 0.25.
                                if (item.status == DownloadStatus.RUNNING && item.fileSize > 0) {
                                    LinearProgressIndicator(
                                        progress = { item.bytesSoFar.toFloat() / item.fileSize },
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                }
                            }
                        }
                    )
                }
            }
            // Clear list is offered only when there is something to clear.
            if (items.isNotEmpty()) {
                TextButton(onClick = onClearLogs, modifier = Modifier.padding(horizontal = 16.dp)) {
                    Text("Clear list")
                }
            }
        }
    }
}
