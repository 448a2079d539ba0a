/*
 * Passes the captured note to the view model's togglePin when invoked.
 */
package com.example.ui.home

import com.example.domain.model.Note

internal class EndTogglePin(
    private val viewModel: HomeViewModel,
    private val note: Note
) : () -> Unit {
    override fun invoke() {
        viewModel.togglePin(note)
    }
}
