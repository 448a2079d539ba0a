/*
 * A no-argument action that archives or unarchives one note through the view model, then reports
 * the change in a snackbar.
 */
package com.example.ui.home

import androidx.compose.material3.SnackbarHostState
import com.example.domain.model.Note
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EndArchiveNote(
    private val viewModel: HomeViewModel,
    private val note: Note,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        viewModel.archiveNote(note)
        scope.launch {
            // An already archived note reports unarchived; any other note reports archived.
            snackbarHostState.showSnackbar(if (note.isArchived) "Note unarchived" else "Note archived")
        }
    }
}
