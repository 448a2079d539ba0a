/*
 * Moves one note to trash through the view model when invoked, then confirms it in a snackbar.
 */
package com.example.ui.home

import androidx.compose.material3.SnackbarHostState
import com.example.domain.model.Note
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EndTrashNote(
    private val viewModel: HomeViewModel,
    private val note: Note,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        viewModel.moveToTrash(note)
        // Launched so invoke does not wait while the snackbar is shown.
        scope.launch {
            snackbarHostState.showSnackbar("Note moved to trash")
        }
    }
}
