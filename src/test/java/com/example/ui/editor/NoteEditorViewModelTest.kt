/*
 * Robolectric tests for NoteEditorViewModel over an in-memory repository. They cover auto-save and
 * blank-note skipping, text formatting toggles, persistence of colour, pin, archive and trash, and
 * the sanitizer that strips Google addresses and raises the browser dialog. Saves run off the main
 * thread, so every check on stored data waits with idleUntil or advances the looper with idleFor.
 */
package com.example.ui.editor

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.domain.model.Note
import com.example.activeNotes
import com.example.activeTitles
import com.example.idleFor
import com.example.idleUntil
import com.example.inMemoryRepository
import com.example.noteBlocking
import com.example.saveBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NoteEditorViewModelTest {
    private val repository = inMemoryRepository()

    /**
     * Saves the note, opens an editor on its id and waits until the stored content has loaded into
     * uiState.
     */
    private fun editorFor(note: Note): Pair<NoteEditorViewModel, Long> {
        val id = repository.saveBlocking(note)
        val viewModel = NoteEditorViewModel(repository, id)
        idleUntil { viewModel.uiState.value.content.text == note.content }
        return viewModel to id
    }

    private val NoteEditorViewModel.text get() = uiState.value.content.text

    @Test
    fun newNoteIsAutoSavedWithCountsButABlankOneIsNot() {
        // Id 0 opens the editor on a new, unsaved note.
        val viewModel = NoteEditorViewModel(repository, 0L)
        viewModel.onTitleChanged("   ")
        viewModel.saveImmediate()
        idleFor(1000)
        // A whitespace-only title with no content is never stored.
        assertEquals(emptyList<String>(), repository.activeTitles())

        viewModel.onContentChanged(TextFieldValue("two  words\n"))
        // "two  words\n" gives 2 words, because runs of whitespace split once, and 11 characters,
        // counting both spaces and the newline.
        assertEquals(2, viewModel.uiState.value.wordCount)
        assertEquals(11, viewModel.uiState.value.charCount)
        // The auto-save is inside its insert when saveImmediate cancels it and saves again.
        idleFor(500)
        viewModel.saveImmediate()
        // A positive id shows the insert has finished.
        idleUntil { viewModel.uiState.value.id > 0 }
        idleFor(1000)
        // Exactly one active note shows the cancelled auto-save and the immediate save did not
        // insert twice. The stored content lacks the trailing newline that was counted.
        assertEquals(listOf("two  words"), repository.activeNotes().map { it.content })
    }

    @Test
    fun formattingToggles() {
        val (viewModel, _) = editorFor(Note(title = "t", content = "line"))
        // Each line prefix toggles off when applied twice: "# ", "• " and "1. ".
        viewModel.applyHeading()
        assertEquals("# line", viewModel.text)
        viewModel.applyHeading()
        viewModel.applyBulletList()
        assertEquals("• line", viewModel.text)
        viewModel.applyBulletList()
        viewModel.applyNumberedList()
        assertEquals("1. line", viewModel.text)
        viewModel.applyNumberedList()
        // The checklist cycles through "[ ] ", then "[x] ", then no prefix.
        viewModel.applyChecklist()
        assertEquals("[ ] line", viewModel.text)
        viewModel.applyChecklist()
        assertEquals("[x] line", viewModel.text)
        viewModel.applyChecklist()
        assertEquals("line", viewModel.text)

        // Selection 2..3 covers "b", so bold wraps it in "**".
        viewModel.onContentChanged(TextFieldValue("a b", selection = TextRange(2, 3)))
        viewModel.applyBold()
        assertEquals("a **b**", viewModel.text)
        // Selection 2..7 covers "**b**", so bold unwraps it instead.
        viewModel.onContentChanged(TextFieldValue("a **b**", selection = TextRange(2, 7)))
        viewModel.applyBold()
        assertEquals("a b", viewModel.text)
        // With a collapsed cursor at 1, italic inserts an empty "*" pair and puts the cursor
        // between the stars, at 2.
        viewModel.onContentChanged(TextFieldValue("ab", selection = TextRange(1)))
        viewModel.applyItalic()
        assertEquals("a**b", viewModel.text)
        assertEquals(TextRange(2), viewModel.uiState.value.content.selection)
        // Underline at that cursor puts its empty "__" pair inside the italic pair.
        viewModel.applyUnderline()
        assertEquals("a*____*b", viewModel.text)
    }

    @Test
    fun colourPinArchiveAndTrashAreSaved() {
        val (viewModel, id) = editorFor(Note(title = "keep", content = "me"))
        // None of these calls is followed by saveImmediate, yet each is stored; all three are
        // awaited in one condition.
        viewModel.setColorIndex(3)
        viewModel.togglePin()
        viewModel.toggleArchive()
        idleUntil { repository.noteBlocking(id)!!.let { it.colorIndex == 3 && it.isPinned && it.isArchived } }

        viewModel.moveToTrash()
        // A title edit saved after moveToTrash keeps the note in the trash.
        viewModel.onTitleChanged("keep edited")
        viewModel.saveImmediate()
        idleUntil { repository.noteBlocking(id)!!.title == "keep edited" }
        assertTrue(repository.noteBlocking(id)!!.isDeleted)
    }

    @Test
    fun triggerIsRemovedAndAsksForTheBrowser() {
        // The address is removed with the line break before it.
        assertEquals("hi", NoteEditorViewModel.sanitizeText("hi\nhttps://www.google.com/"))
        // Matching ignores case, and the spaces around the removed word are kept.
        assertEquals("see  now", NoteEditorViewModel.sanitizeText("see Google.com now"))
        // A letter right before the domain stops it from matching.
        assertEquals("agoogle.com", NoteEditorViewModel.sanitizeText("agoogle.com"))

        val (kept, keptId) = editorFor(Note(title = "plan", content = "x"))
        kept.onContentChanged(TextFieldValue("x google.com"))
        // The trigger is stripped from the content at once and the browser dialog is raised.
        assertEquals("x", kept.text)
        assertTrue(kept.uiState.value.showBrowserDialog)
        kept.dismissBrowserDialog()
        assertFalse(kept.uiState.value.showBrowserDialog)
        // Dismissing the dialog keeps the note and stores the cleaned content.
        idleUntil { repository.noteBlocking(keptId)!!.content == "x" }

        val (emptied, emptiedId) = editorFor(Note(title = "", content = "y"))
        emptied.onContentChanged(TextFieldValue("google.com"))
        emptied.dismissBrowserDialog()
        // When stripping leaves both title and content empty, dismissing removes the note's row.
        idleUntil { repository.noteBlocking(emptiedId) == null }

        val (opened, openedId) = editorFor(Note(title = "gone", content = "z"))
        opened.onTitleChanged("www.google.com")
        // Confirming the browser removes the note, and a later edit followed by saveImmediate does
        // not bring it back.
        opened.confirmOpenBrowser()
        opened.onTitleChanged("late")
        opened.saveImmediate()
        idleUntil { repository.noteBlocking(openedId) == null }
        idleFor(1000)
        // Only "plan" remains among the active notes, so no note was re-created.
        assertEquals(listOf("plan"), repository.activeTitles())
    }
}
