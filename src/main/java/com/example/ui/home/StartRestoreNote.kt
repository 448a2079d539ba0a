/*
 * Restores the captured note from trash through the view model, with no snackbar.
 */
package com.example.ui.home

import com.example.domain.model.Note

internal class StartRestoreNote(
    private val viewModel: HomeViewModel,
    private val note: Note
) : () -> Unit {
    override fun invoke() {
        viewModel.restoreFromTrash(note)
    }
}
