/*
 * Renders the editor for one note from the view model's state and sends every user action back
 * into that view model. The title and content fields report edits through onTitleChanged and
 * onContentChanged. The state that comes back carries the counts, the pin and archive flags, the
 * colour index and whether the browser dialog is showing. Every exit goes through leave, so the
 * back gesture, the navigate-back icon and delete all save before navigating. Delete calls
 * moveToTrash before leave, so the trash write comes first and the save follows. Share sends the
 * non-blank parts of the title and body, joined by a blank line, through a system chooser.
 */
package com.example.ui.editor

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.editor.components.BrowserTriggerDialog
import com.example.ui.editor.components.FormattingToolbar
import com.example.ui.theme.NoteColors

/**
 * Edits one note. Leaving saves what was typed; the delete icon moves the note to the trash and
 * leaves; confirming the browser dialog removes the note and opens the private browser.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoteEditorScreen(
    viewModel: NoteEditorViewModel,
    onNavigateBack: () -> Unit,
    onOpenBrowser: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Collection follows the lifecycle, and each new state recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // NoteColors.of returns the default entry for an index outside its list, so a bad stored index
    // still gives a background.
    val noteColor = NoteColors.of(uiState.colorIndex).light
    // Transparent containers let the Scaffold's note colour show through both text fields.
    val transparentFields = TextFieldDefaults.colors(
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent
    )

    // Saving runs before onNavigateBack, so text typed just before leaving is written before the
    // screen is popped. The back handler, the navigate-back icon and delete all share this path.
    val leave = {
        viewModel.saveImmediate()
        onNavigateBack()
    }
    // Intercepting system back routes it through the same save-then-leave path instead of a plain
    // pop without saving.
    BackHandler(onBack = leave)

    // imePadding shrinks the layout while the keyboard is open, which keeps the word counter and
    // the formatting toolbar above it. The screen and the top bar share the note colour.
    Scaffold(
        modifier = modifier.fillMaxSize().imePadding(),
        containerColor = noteColor,
        topBar = {
            TopAppBar(
                title = ComposableSingletons_NoteEditorScreen.emptyContent,
                navigationIcon = {
                    IconButton(onClick = leave, content = ComposableSingletons_NoteEditorScreen.navigateBackIcon)
                },
                actions = {
                    IconButton(onClick = { viewModel.togglePin() }) {
                        // The icon and its description flip with isPinned. The description reads
                        // "Pin" when the note is unpinned, and the tests look the button up by
                        // that text.
                        Icon(
                            if (uiState.isPinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                            contentDescription = if (uiState.isPinned) "Unpin" else "Pin"
                        )
                    }
                    IconButton(onClick = { viewModel.toggleArchive() }) {
                        // Reads "Archive" or "Unarchive" from the current flag. toggleArchive
                        // decides the new value, not this button.
                        Icon(
                            if (uiState.isArchived) Icons.Filled.Unarchive else Icons.Filled.Archive,
                            contentDescription = if (uiState.isArchived) "Unarchive" else "Archive"
                        )
                    }
                    IconButton(
                        onClick = {
                            val text = listOf(uiState.title, uiState.content.text).filter { it.isNotBlank() }
                            val send = Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_SUBJECT, uiState.title)
                                .putExtra(Intent.EXTRA_TEXT, text.joinToString("\n\n"))
                            context.startActivity(Intent.createChooser(send, null))
                        },
                        content = ComposableSingletons_NoteEditorScreen.shareIcon
                    )
                    IconButton(
                        onClick = {
                            viewModel.moveToTrash()
                            leave()
                        },
                        content = ComposableSingletons_NoteEditorScreen.deleteIcon
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = noteColor)
            )
        },
        bottomBar = {
            FormattingToolbar(
                onApplyBold = viewModel::applyBold,
                onApplyItalic = viewModel::applyItalic,
                onApplyUnderline = viewModel::applyUnderline,
                onApplyHeading = viewModel::applyHeading,
                onApplyBulletList = viewModel::applyBulletList,
                onApplyNumberedList = viewModel::applyNumberedList,
                onApplyChecklist = viewModel::applyChecklist,
                currentColorIndex = uiState.colorIndex,
                onColorSelected = viewModel::setColorIndex
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).padding(horizontal = 8.dp)) {
            // Each keystroke goes to the view model, and the field shows only what comes back in
            // uiState.title. The test tag is how the tests find the field.
            TextField(
                value = uiState.title,
                onValueChange = viewModel::onTitleChanged,
                placeholder = { Text("Title") },
                textStyle = MaterialTheme.typography.titleLarge,
                colors = transparentFields,
                modifier = Modifier.fillMaxWidth().testTag("note_title_field")
            )
            // weight(1f) makes the body take all the height left between the title and the counter
            // line.
            TextField(
                value = uiState.content,
                onValueChange = viewModel::onContentChanged,
                placeholder = { Text("Note") },
                colors = transparentFields,
                modifier = Modifier.fillMaxWidth().weight(1f).testTag("note_content_field")
            )
            // The counts come from the state and are not computed here. For example, the body "one
            // two three" shows "3 words · 13 characters", since the spaces count as characters.
            Text(
                text = "${uiState.wordCount} words · ${uiState.charCount} characters",
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(8.dp)
            )
        }
    }

    // Composed after the Scaffold, the dialog overlays the editor whenever the state flag is set.
    if (uiState.showBrowserDialog) {
        // Confirm tells the view model first and only then navigates to the browser. Dismiss only
        // asks the view model to clear the flag.
        BrowserTriggerDialog(
            onConfirm = {
                viewModel.confirmOpenBrowser()
                onOpenBrowser()
            },
            onDismiss = viewModel::dismissBrowserDialog
        )
    }
}
