/*
 * Shows one note as a tappable card in its colour. Below a one-line title and a six-line preview,
 * it has an overflow menu whose items depend on the note's flags. The menu's open state is the
 * card's only state. Every item closes the menu first and then calls the matching callback, so the
 * caller performs every action.
 */
package com.example.ui.home.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.model.Note
import com.example.ui.theme.NoteColors

/**
 * A note in the list, in its colour, with a menu of the actions its state allows. Every slot here
 * either captures the note or comes from `ComposableSingletons$NoteCardKt`.
 */
@Composable
fun NoteCard(
    note: Note,
    onClick: () -> Unit,
    onTogglePin: () -> Unit,
    onArchive: () -> Unit,
    onTrash: () -> Unit,
    onRestore: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // remember is per card. With keyed list items, this state stays with its note when the list
    // reorders.
    var menuExpanded by remember { mutableStateOf(false) }

    // The whole card is the click target for opening the note. Text is always black whatever note
    // colour is chosen.
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = NoteColors.of(note.colorIndex).light, contentColor = Color.Black)
    ) {
        // The row has no top padding so the menu button sits at the card's top edge. The text
        // column adds its own top padding instead.
        Row(modifier = Modifier.padding(start = 16.dp, bottom = 12.dp), verticalAlignment = Alignment.Top) {
            // weight(1f) gives the text all the width the menu button does not use.
            Column(modifier = Modifier.weight(1f).padding(top = 12.dp)) {
                // A blank title is left out rather than drawn as an empty line. Long titles are
                // cut to one line with an ellipsis.
                if (note.title.isNotBlank()) {
                    Text(note.title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // Content is limited to six lines, and a blank body adds nothing.
                if (note.content.isNotBlank()) {
                    Text(note.content, style = MaterialTheme.typography.bodyMedium, maxLines = 6, overflow = TextOverflow.Ellipsis)
                }
            }
            // The Box anchors the dropdown menu to the options button.
            Box {
                IconButton(onClick = { menuExpanded = true }, content = `ComposableSingletons$NoteCardKt`.optionsIcon)
                DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                    // The deleted flag is checked first. A trashed note that is also pinned or
                    // archived offers only restore and permanent delete.
                    if (note.isDeleted) {
                        // Closing the menu before the callback keeps it from staying open over a
                        // card that may be about to leave the list.
                        DropdownMenuItem(
                            text = `ComposableSingletons$NoteCardKt`.restoreLabel,
                            leadingIcon = `ComposableSingletons$NoteCardKt`.restoreIcon,
                            onClick = { menuExpanded = false; onRestore() }
                        )
                        DropdownMenuItem(
                            text = `ComposableSingletons$NoteCardKt`.deletePermanentlyLabel,
                            leadingIcon = `ComposableSingletons$NoteCardKt`.deletePermanentlyIcon,
                            onClick = { menuExpanded = false; onDelete() }
                        )
                    } else {
                        // The label flips with isPinned, and the tests choose it by the text
                        // "Unpin".
                        DropdownMenuItem(
                            text = { Text(if (note.isPinned) "Unpin" else "Pin") },
                            leadingIcon = `ComposableSingletons$NoteCardKt`.pinIcon,
                            onClick = { menuExpanded = false; onTogglePin() }
                        )
                        // The same callback archives or unarchives, matching the toggle in the
                        // view model.
                        DropdownMenuItem(
                            text = { Text(if (note.isArchived) "Unarchive" else "Archive") },
                            leadingIcon = `ComposableSingletons$NoteCardKt`.archiveIcon,
                            onClick = { menuExpanded = false; onArchive() }
                        )
                        DropdownMenuItem(
                            text = `ComposableSingletons$NoteCardKt`.moveToTrashLabel,
                            leadingIcon = `ComposableSingletons$NoteCardKt`.moveToTrashIcon,
                            onClick = { menuExpanded = false; onTrash() }
                        )
                    }
                }
            }
        }
    }
}
