/*
 * Robolectric tests for HomeViewModel's filters, search, sort order and pinned split over four
 * seeded notes: two active, one archived and one trashed. setUp starts a collector on uiState in
 * viewModelScope and waits for the first non-empty list, so each test starts from loaded state.
 */
package com.example.ui.home

import androidx.lifecycle.viewModelScope
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.domain.model.Note
import com.example.domain.model.NoteFilter
import com.example.domain.model.SortOrder
import com.example.idleUntil
import com.example.inMemoryRepository
import com.example.saveBlocking
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeViewModelTest {
    private val repository = inMemoryRepository()
    private lateinit var viewModel: HomeViewModel

    private fun titles(): List<String> = viewModel.uiState.value.notes.map { it.title }

    @Before
    fun setUp() {
        repository.saveBlocking(Note(title = "Banana bread", content = "flour"))
        // The short sleeps make the modification times differ, so ordering by modified time is
        // deterministic.
        Thread.sleep(5)
        repository.saveBlocking(Note(title = "Apple pie", content = "Bake with flour", isPinned = true))
        Thread.sleep(5)
        repository.saveBlocking(Note(title = "Old plans", content = "flour", isArchived = true))
        repository.saveBlocking(Note(title = "Junk", content = "flour", isDeleted = true))
        viewModel = HomeViewModel(repository)
        // This collector runs in viewModelScope, which ends when the view model is cleared.
        viewModel.viewModelScope.launch { viewModel.uiState.collect {} }
        idleUntil { viewModel.uiState.value.notes.isNotEmpty() }
    }

    @Test
    fun eachFilterShowsItsNotesAndTheTrashIsCounted() {
        // By default only active notes appear, newest first, and the trash count includes the
        // hidden trashed note.
        assertEquals(listOf("Apple pie", "Banana bread"), titles())
        assertEquals(1, viewModel.uiState.value.trashCount)
        viewModel.setFilter(NoteFilter.ARCHIVED)
        idleUntil { titles() == listOf("Old plans") }
        viewModel.setFilter(NoteFilter.TRASH)
        idleUntil { titles() == listOf("Junk") }
    }

    @Test
    fun searchMatchesTitleOrContentWithinTheFilter() {
        // Search ignores case and matches content as well as titles: "bake" finds the note
        // containing "Bake".
        viewModel.onSearchQueryChange("bake")
        idleUntil { titles() == listOf("Apple pie") }
        viewModel.onSearchQueryChange("FLOUR")
        idleUntil { titles() == listOf("Apple pie", "Banana bread") }
        // The query stays applied after the filter changes, and the trashed note matches "FLOUR"
        // in its content.
        viewModel.setFilter(NoteFilter.TRASH)
        idleUntil { titles() == listOf("Junk") }
    }

    @Test
    fun sortOrderAndThePinnedSplit() {
        val state = viewModel.uiState.value
        assertEquals(SortOrder.MODIFIED_DESC, state.sortOrder)
        assertEquals(listOf("Apple pie"), state.pinnedNotes.map { it.title })
        assertEquals(listOf("Banana bread"), state.otherNotes.map { it.title })
        // MODIFIED_ASC puts the older "Banana bread" first, so pinning does not change the order
        // of the full list.
        viewModel.setSortOrder(state.sortOrder.next())
        idleUntil { titles() == listOf("Banana bread", "Apple pie") }
        viewModel.setSortOrder(SortOrder.MODIFIED_ASC.next())
        idleUntil { viewModel.uiState.value.sortOrder == SortOrder.TITLE_ASC && titles() == listOf("Apple pie", "Banana bread") }
        // next() cycles through MODIFIED_DESC, then MODIFIED_ASC, then TITLE_ASC, and back to
        // MODIFIED_DESC.
        assertEquals(SortOrder.MODIFIED_DESC, SortOrder.TITLE_ASC.next())
    }
}
