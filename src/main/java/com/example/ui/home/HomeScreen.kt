/*
 * Shows the note list: a search field, filter and sort chips, and cards split into pinned and
 * other groups. All data comes from HomeViewModel's state. Typing, chip taps and trash emptying go
 * straight back to it. Card actions are built by the Start* and End* helpers, which receive the
 * view model, the note, and the screen's coroutine scope and snackbar host state. The floating
 * button and card taps report a note id through onNoteClick, with 0 standing for a new note.
 */
package com.example.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.home.components.FilterChips
import com.example.ui.home.components.NoteCard

/**
 * The notes list. Pinned notes get the Start* actions and the others the End* ones; a note is
 * opened with its id, a new one with id 0.
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onNoteClick: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each emission of the view model's combined state recomposes the whole list.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // remember keeps one host across recompositions, so a snackbar being shown is not lost when
    // the list changes under it.
    val snackbarHostState = remember { SnackbarHostState() }
    // This scope belongs to the composition and is cancelled when HomeScreen leaves it, which also
    // ends any snackbar launched in it.
    val scope = rememberCoroutineScope()

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::onSearchQueryChange,
                placeholder = { Text("Search notes") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { onNoteClick(0L) }) {
                // The tests find this button by its description "New note".
                Icon(Icons.Default.Add, contentDescription = "New note")
            }
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) }
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues)) {
            // The chips get the trash count even outside the trash view, so the trash chip can
            // show its count from anywhere.
            FilterChips(
                selectedFilter = uiState.filter,
                onFilterSelected = viewModel::setFilter,
                sortOrder = uiState.sortOrder,
                onSortOrderChange = viewModel::setSortOrder,
                trashCount = uiState.trashCount,
                onEmptyTrash = { viewModel.emptyTrash() }
            )
            // The empty message sits above the list, and the LazyColumn is still composed with no
            // items.
            if (uiState.notes.isEmpty()) {
                Text("No notes", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Headers appear only when there are pinned notes. "Others" is added only when
                // both groups are non-empty, so a list with no pinned notes has no headers at all.
                if (uiState.pinnedNotes.isNotEmpty()) {
                    item { Text("Pinned", style = MaterialTheme.typography.labelLarge) }
                    // Keying by id keeps per-card state, such as an open menu, with the right note
                    // when the list reorders or shrinks.
                    items(uiState.pinnedNotes, key = { it.id }) { note ->
                        NoteCard(
                            note = note,
                            onClick = StartOpenNote(onNoteClick, note),
                            onTogglePin = StartTogglePin(viewModel, note),
                            onArchive = StartArchiveNote(viewModel, note, scope, snackbarHostState),
                            onTrash = StartTrashNote(viewModel, note, scope, snackbarHostState),
                            onRestore = StartRestoreNote(viewModel, note),
                            onDelete = StartDeleteNote(viewModel, note)
                        )
                    }
                    if (uiState.otherNotes.isNotEmpty()) {
                        item { Text("Others", style = MaterialTheme.typography.labelLarge) }
                    }
                }
                // Other notes follow the pinned group. When nothing is pinned, they make up the
                // whole list.
                items(uiState.otherNotes, key = { it.id }) { note ->
                    NoteCard(
                        note = note,
                        onClick = EndOpenNote(onNoteClick, note),
                        onTogglePin = EndTogglePin(viewModel, note),
                        onArchive = EndArchiveNote(viewModel, note, scope, snackbarHostState),
                        onTrash = EndTrashNote(viewModel, note, scope, snackbarHostState),
                        onRestore = EndRestoreNote(viewModel, note, scope, snackbarHostState),
                        onDelete = StartDeleteNote(viewModel, note)
                    )
                }
            }
        }
    }
}
