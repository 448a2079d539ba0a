/*
 * Holds an immutable snapshot of the home screen's notes, search, filter, sort and trash count.
 */
package com.example.ui.home

import com.example.domain.model.Note
import com.example.domain.model.NoteFilter
import com.example.domain.model.SortOrder

/**
 * Every field has a default, so HomeUiState() is a valid empty starting state.
 */
data class HomeUiState(
    val notes: List<Note> = emptyList(),
    val pinnedNotes: List<Note> = emptyList(),
    val otherNotes: List<Note> = emptyList(),
    val searchQuery: String = "",
    val filter: NoteFilter = NoteFilter.ALL,
    val sortOrder: SortOrder = SortOrder.MODIFIED_DESC,
    val trashCount: Int = 0,
)
