/*
 * Shows a Material 3 alert dialog with a globe icon, a bold title, a message and two buttons, all
 * with localized text. The open button runs onConfirm. The cancel button and any dismiss request
 * both run onDismiss. The dialog never closes itself: it stays visible while it is composed, so
 * the caller must stop showing it from these callbacks. Test tags on the dialog and both buttons
 * let UI tests find them.
 */
package com.example.ui.editor.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.example.R

/**
 * Holds no state of its own, so whether the dialog shows and what follows a choice are left to the
 * caller.
 */
@Composable
fun BrowserTriggerDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Back presses and taps outside the dialog go to the same callback as cancel, so every way out
    // that is not confirmation behaves the same; the test tag is chained onto the caller's
    // modifier so that modifier is kept.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = modifier.testTag("browser_trigger_dialog"),
        confirmButton = {
            Button(
                onClick = onConfirm, modifier = Modifier.testTag("browser_trigger_open_button")
            ) {
                Text(stringResource(R.string.browser_open))
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss, modifier = Modifier.testTag("browser_trigger_cancel_button")
            ) {
                Text(stringResource(R.string.cancel))
            }
        },
        title = {
            Text(
                text = stringResource(R.string.insert_browser),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Text(
                stringResource(R.string.insert_browser_message),
                style = MaterialTheme.typography.bodyLarge,
            )
        },
        icon = {
            Icon(
                imageVector = Icons.Default.Language,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
        },
    )
}
