package com.example.ui.home

import androidx.compose.material3.SnackbarHostState
import com.example.domain.model.Note
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartArchiveNote(
    private val viewModel: HomeViewModel,
    private val note: Note,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        viewModel.archiveNote(note)
        // showSnackbar suspends until dismissed, so it runs in scope, not in invoke. The captured
        // note's isArchived tells which way it was toggled.
        scope.launch {
            snackbarHostState.showSnackbar(if (note.isArchived) "Note unarchived" else "Note archived")
        }
    }
}
