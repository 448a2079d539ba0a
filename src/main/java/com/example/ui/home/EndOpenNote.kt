/*
 * A no-argument action that passes the captured note's id to onNoteClick.
 */
package com.example.ui.home

import com.example.domain.model.Note

internal class EndOpenNote(
    private val onNoteClick: (Long) -> Unit,
    private val note: Note
) : () -> Unit {
    override fun invoke() {
        onNoteClick(note.id)
    }
}
