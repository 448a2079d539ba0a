/*
 * Keeps the user's query, filter and sort in one state flow and turns it into the list state for
 * HomeScreen. Only a change of query or filter starts a new repository stream. The latest list is
 * then sorted and split by pin state, together with a live trash count. Actions write through the
 * repository in viewModelScope and never touch the list themselves, so the screen changes only
 * when the repository's flows emit again.
 */
package com.example.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.NoteRepository
import com.example.domain.model.Note
import com.example.domain.model.NoteFilter
import com.example.domain.model.SortOrder
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Three repository streams feed the state: the chosen list, the trash list for the count, and the
 * search results.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class HomeViewModel(private val repository: NoteRepository) : ViewModel() {

    // The query, filter and sort the user chose; the lists are filled in below.
    private val options = MutableStateFlow(HomeUiState())

    // Only the query and the filter pick the notes; a new sort order reuses the same query.
    private val notes = options.map { it.searchQuery to it.filter }.distinctUntilChanged().flatMapLatest { (query, filter) ->
        if (query.isNotBlank()) {
            // A search looks through the notes of the chosen filter only.
            repository.searchNotes(query.trim()).map { list -> list.filter(filter::matches) }
        } else when (filter) {
            // "All" means the active notes, so this view leaves out archived and trashed notes.
            NoteFilter.ALL -> repository.getActiveNotes()
            NoteFilter.ARCHIVED -> repository.getArchivedNotes()
            NoteFilter.TRASH -> repository.getTrashNotes()
        }
    }

    /**
     * combine needs one value from each source, so the default state shows until all three have
     * emitted. A sort change re-sorts the last list without querying again. WhileSubscribed(5_000)
     * keeps the streams running for five seconds after the last collector leaves, which covers a
     * quick rotation.
     */
    val uiState: StateFlow<HomeUiState> =
        combine(options, notes, repository.getTrashNotes()) { o, list, trash ->
            val sorted = list.sortedWith(o.sortOrder.comparator)
            // The query, filter and sort carry over from options. pinnedNotes and otherNotes are
            // both taken from the sorted list, so each group keeps the chosen order.
            o.copy(
                notes = sorted,
                pinnedNotes = sorted.filter { it.isPinned },
                otherNotes = sorted.filterNot { it.isPinned },
                trashCount = trash.size
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HomeUiState())

    /**
     * update swaps in the new copy atomically. An identical query is dropped by
     * distinctUntilChanged upstream.
     */
    fun onSearchQueryChange(query: String) {
        options.update { it.copy(searchQuery = query) }
    }

    /**
     * A new filter starts a new repository stream, and flatMapLatest cancels the old one.
     */
    fun setFilter(filter: NoteFilter) {
        options.update { it.copy(filter = filter) }
    }

    /**
     * This changes only the sort, so no query runs again.
     */
    fun setSortOrder(sortOrder: SortOrder) {
        options.update { it.copy(sortOrder = sortOrder) }
    }

    /**
     * Writes the opposite of the flag carried by the note passed in.
     */
    fun togglePin(note: Note) = viewModelScope.launch { repository.setPinned(note.id, !note.isPinned) }

    /**
     * This is a toggle, so the same call unarchives a note that is already archived.
     */
    fun archiveNote(note: Note) = viewModelScope.launch { repository.setArchived(note.id, !note.isArchived) }

    /**
     * Soft delete: the row stays with its deleted flag set and shows up in the trash view.
     */
    fun moveToTrash(note: Note) = viewModelScope.launch { repository.setDeleted(note.id, true) }

    /**
     * Clears the deleted flag, which puts the note back among active or archived notes by its
     * other flags.
     */
    fun restoreFromTrash(note: Note) = viewModelScope.launch { repository.setDeleted(note.id, false) }

    /**
     * Removes the row for good. Unlike moveToTrash, it cannot be undone with restoreFromTrash.
     */
    fun deletePermanently(note: Note) = viewModelScope.launch { repository.deletePermanently(note.id) }

    /**
     * Runs in viewModelScope, so the work is not tied to the screen that asked for it.
     */
    fun emptyTrash() = viewModelScope.launch { repository.emptyTrash() }
}
