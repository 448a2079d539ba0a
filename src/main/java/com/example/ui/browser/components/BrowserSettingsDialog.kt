/*
 * A dialog that edits BrowserSettings without a local draft. Each control reads the settings
 * passed in and reports a changed copy, so the dialog always shows what the caller last passed
 * back. Done and dismissing only close it, and clearing browsing data is left to the caller.
 */
package com.example.ui.browser.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import com.example.domain.model.BrowserSettings
import com.example.domain.model.SearchEngine

/**
 * Every change is handed on at once as a new BrowserSettings.
 */
@Composable
fun BrowserSettingsDialog(
    settings: BrowserSettings,
    onUpdateSettings: (BrowserSettings) -> Unit,
    onClearBrowserData: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Browser Settings") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // Each copy changes one field and keeps the others as they were passed in.
                SettingSwitch("JavaScript", settings.javaScriptEnabled) { onUpdateSettings(settings.copy(javaScriptEnabled = it)) }
                SettingSwitch("Zoom", settings.zoomEnabled) { onUpdateSettings(settings.copy(zoomEnabled = it)) }
                SettingSwitch("Desktop site", settings.desktopSite) { onUpdateSettings(settings.copy(desktopSite = it)) }
                Text("Search engine")
                // One row per engine. The whole row is the selectable target, with
                // Role.RadioButton for accessibility, and the RadioButton's null onClick leaves
                // taps to the row.
                SearchEngine.entries.forEach { engine ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth().selectable(
                            selected = engine == settings.searchEngine,
                            role = Role.RadioButton,
                            onClick = { onUpdateSettings(settings.copy(searchEngine = engine)) }
                        )
                    ) {
                        RadioButton(selected = engine == settings.searchEngine, onClick = null)
                        Text(engine.label)
                    }
                }
                // The field shows settings.homepage, so each keystroke goes to the caller, and the
                // text changes only when it returns in settings. The value is not checked as a
                // URL.
                OutlinedTextField(
                    value = settings.homepage,
                    onValueChange = { onUpdateSettings(settings.copy(homepage = it)) },
                    label = { Text("Homepage") },
                    singleLine = true
                )
                // The dialog stays open after clearing; only Done or a dismiss closes it.
                TextButton(onClick = onClearBrowserData) {
                    Text("Clear browsing data")
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Done") }
        }
    )
}

/**
 * A labelled switch whose whole row is toggleable, so tapping the label flips it too.
 */
@Composable
private fun SettingSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
    ) {
        Text(label, modifier = Modifier.weight(1f))
        // onCheckedChange is null so the Switch takes no taps itself, and the row's toggleable
        // handles each tap once.
        Switch(checked = checked, onCheckedChange = null)
    }
}
