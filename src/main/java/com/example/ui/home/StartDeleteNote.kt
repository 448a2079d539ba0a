/*
 * Passes the captured note to deletePermanently on the view model, with no snackbar.
 */
package com.example.ui.home

import com.example.domain.model.Note

internal class StartDeleteNote(
    private val viewModel: HomeViewModel,
    private val note: Note
) : () -> Unit {
    override fun invoke() {
        viewModel.deletePermanently(note)
    }
}
