/*
 * A no-argument action that restores one note from trash through the view model, then shows a
 * confirmation snackbar.
 */
package com.example.ui.home

import androidx.compose.material3.SnackbarHostState
import com.example.domain.model.Note
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EndRestoreNote(
    private val viewModel: HomeViewModel,
    private val note: Note,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        viewModel.restoreFromTrash(note)
        // Launched so invoke returns while the snackbar suspends.
        scope.launch {
            snackbarHostState.showSnackbar("Note restored")
        }
    }
}
