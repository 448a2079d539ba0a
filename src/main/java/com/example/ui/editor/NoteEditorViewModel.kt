/*
 * Holds the editing state of one note and writes it to the repository after changes, while
 * watching the title and content for a trigger token. Each edit, toolbar action or flag toggle
 * updates _uiState. It then either schedules a debounced save, or, when the trigger matches,
 * strips it with sanitizeText, cancels the pending save and raises showBrowserDialog. The dialog
 * ends in one of two ways. confirmOpenBrowser blanks the state, deletes the stored note and stops
 * all saving. dismissBrowserDialog deletes a note left blank, or else resumes saving. Saves go
 * through saveMutex, so a new note's id from the first save reaches the next one.
 */
package com.example.ui.editor

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.repository.NoteRepository
import com.example.domain.model.Note
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * An initialNoteId of 0 or below starts a blank note. Its id stays 0 until a save returns one from
 * repository.saveNote.
 */
class NoteEditorViewModel(
    private val repository: NoteRepository,
    private val initialNoteId: Long
) : ViewModel() {

    private val _uiState = MutableStateFlow(NoteEditorUiState(id = initialNoteId))
    val uiState: StateFlow<NoteEditorUiState> = _uiState.asStateFlow()

    /**
     * Only the latest debounced save is tracked here. Saves launched by saveImmediate are not
     * stored, so cancelling this job does not reach them.
     */
    private var autoSaveJob: Job? = null
    private var browserConfirmed = false
    private val saveMutex = Mutex()

    init {
        // Only positive ids are loaded. If the repository returns null, the blank default state
        // stays.
        if (initialNoteId > 0) {
            loadNote(initialNoteId)
        }
    }

    private fun loadNote(id: Long) {
        viewModelScope.launch {
            val existingNote = repository.getNoteById(id)
            if (existingNote != null) {
                // Stored text is sanitized on load, so a trigger saved earlier never reaches the
                // editor, and no dialog is raised for it. The stored copy changes only at the next
                // save.
                val cleanTitle = sanitizeText(existingNote.title)
                val cleanContent = sanitizeText(existingNote.content)
                // The cursor starts at the end of the content.
                val textValue = TextFieldValue(
                    text = cleanContent,
                    selection = TextRange(cleanContent.length)
                )
                _uiState.update {
                    it.copy(
                        id = existingNote.id,
                        title = cleanTitle,
                        content = textValue,
                        isPinned = existingNote.isPinned,
                        isArchived = existingNote.isArchived,
                        isDeleted = existingNote.isDeleted,
                        colorIndex = existingNote.colorIndex,
                        wordCount = countWords(cleanContent),
                        charCount = cleanContent.length,
                        isSaved = true
                    )
                }
            }
        }
    }

    fun onTitleChanged(newTitle: String) {
        // When a trigger is present, any pending auto-save is cancelled and none is scheduled.
        // Only the sanitized title is stored, and the browser dialog is asked for.
        if (hasTrigger(newTitle)) {
            autoSaveJob?.cancel()
            val sanitized = sanitizeText(newTitle)
            _uiState.update { it.copy(title = sanitized, isSaved = false, showBrowserDialog = true) }
            return
        }
        // The raw title is kept as typed. Sanitizing and trimming happen only inside
        // saveNoteInternal.
        _uiState.update { it.copy(title = newTitle, isSaved = false) }
        scheduleAutoSave()
    }

    fun onContentChanged(newContent: TextFieldValue) {
        val text = newContent.text
        // Content follows the same rule as the title.
        if (hasTrigger(text)) {
            autoSaveJob?.cancel()
            val sanitized = sanitizeText(text)
            // Removing the trigger shortens the text, so the old cursor is clamped. For example, a
            // cursor at 30 in text cut to 18 characters moves to 18, and a selection collapses to
            // its start.
            val newCursor = newContent.selection.start.coerceIn(0, sanitized.length)
            val sanitizedValue = TextFieldValue(
                text = sanitized,
                selection = TextRange(newCursor)
            )
            _uiState.update {
                it.copy(
                    content = sanitizedValue,
                    wordCount = countWords(sanitized),
                    charCount = sanitized.length,
                    isSaved = false,
                    showBrowserDialog = true
                )
            }
            return
        }
        // The value is stored as given, selection and composition included, so the text field
        // stays in step with the state.
        _uiState.update {
            it.copy(
                content = newContent,
                wordCount = countWords(text),
                charCount = text.length,
                isSaved = false
            )
        }
        scheduleAutoSave()
    }

    fun confirmOpenBrowser() {
        // Once set, this flag is never cleared, and scheduleAutoSave, saveImmediate and
        // saveNoteInternal all return early, and a save already running removes what it wrote.
        // No later save can write the note back after it is removed.
        browserConfirmed = true
        autoSaveJob?.cancel()
        // The id is read before the reset below sets it to 0 and loses it.
        val idToRemove = _uiState.value.id
        _uiState.update {
            // A fresh state replaces everything, so the pin, archive, delete and color fields also
            // return to the NoteEditorUiState defaults.
            NoteEditorUiState(
                id = 0L,
                title = "",
                content = TextFieldValue(""),
                wordCount = 0,
                charCount = 0,
                isSaved = true,
                showBrowserDialog = false
            )
        }
        if (idToRemove > 0) {
            // This delete runs in its own scope on Dispatchers.IO under NonCancellable, so it is
            // not bound to viewModelScope.
            CoroutineScope(Dispatchers.IO).launch {
                withContext(NonCancellable) {
                    repository.deletePermanently(idToRemove)
                }
            }
        }
    }

    fun dismissBrowserDialog() {
        // The dialog is hidden first. The text checked below was already sanitized when the
        // trigger was found.
        _uiState.update { it.copy(showBrowserDialog = false) }
        val state = _uiState.value
        val cleanTitle = sanitizeText(state.title).trim()
        val cleanContent = sanitizeText(state.content.text).trim()
        // If removing the trigger left nothing, the stored note is deleted, and the id is reset to
        // 0 with isSaved true, so a later edit inserts a new note. Content that held only the
        // trigger ends up here.
        if (cleanTitle.isBlank() && cleanContent.isBlank()) {
            autoSaveJob?.cancel()
            val idToRemove = state.id
            if (idToRemove > 0) {
                viewModelScope.launch {
                    repository.deletePermanently(idToRemove)
                    _uiState.update { it.copy(id = 0L, isSaved = true) }
                }
            }
        } else {
            // Otherwise the cleaned text is saved after the usual debounce.
            scheduleAutoSave()
        }
    }

    fun setColorIndex(index: Int) {
        // The index is stored as given, with no range check here.
        _uiState.update { it.copy(colorIndex = index, isSaved = false) }
        scheduleAutoSave()
    }

    fun togglePin() {
        _uiState.update { it.copy(isPinned = !it.isPinned, isSaved = false) }
        scheduleAutoSave()
    }

    fun toggleArchive() {
        _uiState.update { it.copy(isArchived = !it.isArchived, isSaved = false) }
        scheduleAutoSave()
    }

    fun moveToTrash() {
        autoSaveJob?.cancel()
        // The state is marked deleted too, so any later save keeps the note in the trash.
        _uiState.update { it.copy(isDeleted = true) }
        // The id is read after the update. With 0, for a note never saved, only the state flag
        // changes.
        val currentId = _uiState.value.id
        if (currentId > 0L) {
            viewModelScope.launch {
                // The pending auto-save is cancelled first, so it cannot write over this flag.
                repository.setDeleted(currentId, true)
            }
        }
    }

    // Markdown format handlers
    fun applyHeading() {
        // Toggles a single leading "# " on the cursor's line. "## x" does not start with "# ", so
        // it becomes "# ## x".
        transformCurrentLine { line ->
            if (line.startsWith("# ")) {
                line.removePrefix("# ")
            } else {
                "# $line"
            }
        }
    }

    fun applyBold() {
        wrapSelection("**", "**")
    }

    fun applyItalic() {
        wrapSelection("*", "*")
    }

    fun applyUnderline() {
        // Underline toggle via double-underscore wrap
        wrapSelection("__", "__")
    }

    fun applyBulletList() {
        transformCurrentLine { line ->
            if (line.startsWith("• ")) {
                line.removePrefix("• ")
            } else {
                "• $line"
            }
        }
    }

    fun applyNumberedList() {
        transformCurrentLine { line ->
            if (line.matches(Regex("^\\d+\\.\\s.*"))) {
                line.replaceFirst(Regex("^\\d+\\.\\s"), "")
            } else {
                "1. $line"
            }
        }
    }

    fun applyChecklist() {
        // Each call moves the line one step: plain, then "[ ] ", then "[x] ", then plain again.
        transformCurrentLine { line ->
            if (line.startsWith("[ ] ")) {
                "[x] ${line.removePrefix("[ ] ")}"
            } else if (line.startsWith("[x] ")) {
                line.removePrefix("[x] ")
            } else {
                "[ ] $line"
            }
        }
    }

    private fun wrapSelection(prefix: String, suffix: String) {
        val currentValue = _uiState.value.content
        val text = currentValue.text
        val selection = currentValue.selection

        val newText: String
        val newSelection: TextRange

        // For example, bold at the cursor in "ab|cd" gives "ab**|**cd", with the cursor at 2 + 2 =
        // 4.
        if (selection.collapsed) {
            // Insert the markers at the cursor and place the cursor between them
            val wrapStr = "$prefix$suffix"
            newText = text.substring(0, selection.start) + wrapStr + text.substring(selection.end)
            newSelection = TextRange(selection.start + prefix.length)
        } else {
            // Wrap selected range
            val selectedStr = text.substring(selection.min, selection.max)
            // Only markers inside the selection count. Selecting "**x**" unwraps it, but selecting
            // just the x wraps again and gives "****x****".
            val isWrapped = selectedStr.startsWith(prefix) && selectedStr.endsWith(suffix)
            
            if (isWrapped) {
                // Unwrap
                val unwrapped = selectedStr.removeSurrounding(prefix, suffix)
                newText = text.replaceRange(selection.min, selection.max, unwrapped)
                // The unwrapped text stays selected. min and max keep this correct for a reversed
                // selection.
                newSelection = TextRange(selection.min, selection.min + unwrapped.length)
            } else {
                // Wrap range
                val wrapped = "$prefix$selectedStr$suffix"
                newText = text.replaceRange(selection.min, selection.max, wrapped)
                // The selection keeps covering the original text inside the new markers. For
                // example, "ab" at 3..5 wrapped in "*" becomes 4..6.
                newSelection = TextRange(selection.min + prefix.length, selection.min + prefix.length + selectedStr.length)
            }
        }

        // Routed through onContentChanged, so word counts, the trigger check and auto-save apply
        // exactly as for typing.
        onContentChanged(TextFieldValue(text = newText, selection = newSelection))
    }

    private fun transformCurrentLine(transform: (String) -> String) {
        val currentValue = _uiState.value.content
        val text = currentValue.text
        // Only the selection start is used, so a multi-line selection changes just the line
        // holding its start.
        val cursor = currentValue.selection.start.coerceIn(0, text.length)

        // Find bounds of current line
        val lineStart = text.lastIndexOf('\n', cursor - 1).let { if (it == -1) 0 else it + 1 }
        // lastIndexOf from cursor - 1 finds the newline before the cursor. At cursor 0 it finds
        // none, so the line starts at 0. For example, "ab\ncd" with cursor 4 gives start 3 and end
        // 5, so the line is "cd".
        val lineEnd = text.indexOf('\n', cursor).let { if (it == -1) text.length else it }

        val currentLine = text.substring(lineStart, lineEnd)
        val newLine = transform(currentLine)

        val newText = text.replaceRange(lineStart, lineEnd, newLine)
        
        // Adjust cursor position relative to lengths
        val lengthDiff = newLine.length - currentLine.length
        // The cursor shifts by the length change but never before the line start. For example,
        // removing "# " with the cursor at 1 gives -1, which is clamped to lineStart.
        val newCursorPos = (cursor + lengthDiff).coerceIn(lineStart, newText.length)

        onContentChanged(TextFieldValue(text = newText, selection = TextRange(newCursorPos)))
    }

    private fun scheduleAutoSave() {
        if (browserConfirmed) return
        // Cancel-then-launch is the debounce: each change restarts the wait, so only the last
        // change of a burst saves.
        autoSaveJob?.cancel()
        autoSaveJob = viewModelScope.launch {
            // Wait longer while a trigger may still be in the middle of being typed
            val currentTitle = _uiState.value.title
            val currentContent = _uiState.value.content.text
            
            // The text is read when the job starts. The save itself re-reads the state after the
            // delay.
            val isPartial = isPartialTrigger(currentTitle) || isPartialTrigger(currentContent)
            // If the last word of title or content is a prefix of the trigger, at least four
            // characters long, the wait is 1500 ms. Otherwise it is 500 ms.
            val delayMs = if (isPartial) 1500L else 500L
            
            // Cancelling during this delay drops the save entirely.
            delay(delayMs)
            saveNoteInternal()
        }
    }

    fun saveImmediate() {
        if (browserConfirmed) return
        // This save covers the same state, so the pending debounced one is cancelled.
        autoSaveJob?.cancel()
        viewModelScope.launch {
            saveNoteInternal()
        }
    }

    // Saves run one at a time, so each reads the id that the one before it stored.
    private suspend fun saveNoteInternal(): Unit = saveMutex.withLock {
        // This is checked again here because a save from saveImmediate is not tracked in
        // autoSaveJob and may still be waiting when the flag is set.
        if (browserConfirmed) return
        // The state is read inside the lock, so it includes edits made while an earlier save was
        // running.
        val state = _uiState.value
        val cleanTitle = sanitizeText(state.title).trim()
        val cleanContent = sanitizeText(state.content.text).trim()

        // Text counts as empty when it is blank after trimming. The state then keeps isSaved false
        // and its current id.
        if (cleanTitle.isBlank() && cleanContent.isBlank()) {
            return // Do not save empty notes
        }

        // The id is 0 for a note never saved. The id returned below identifies it from then on.
        val note = Note(
            id = state.id,
            title = cleanTitle,
            content = cleanContent,
            isPinned = state.isPinned,
            isArchived = state.isArchived,
            isDeleted = state.isDeleted,
            colorIndex = state.colorIndex
        )

        // A save that has started is not cancelled, so its id is never lost.
        withContext(NonCancellable) {
            val savedId = repository.saveNote(note)
            // The returned id is kept so the next save carries it. If the browser was confirmed
            // meanwhile, the note just written is removed instead.
            if (browserConfirmed) repository.deletePermanently(savedId)
            else _uiState.update { it.copy(id = savedId, isSaved = true) }
        }
    }

    companion object {
        private val TRIGGER_REGEX = Regex(
            """(?i)(^|(?<=\s))(https?://)?(www\.)?google\.com/?((?=\s)|$)"""
        )

        /**
         * Counts runs of non-whitespace characters. For example, "  a b\nc " gives 3, and empty or
         * blank text gives 0.
         */
        fun countWords(text: String): Int {
            var count = 0
            var inWord = false
            for (c in text) {
                if (c.isWhitespace()) {
                    inWord = false
                } else if (!inWord) {
                    count++
                    inWord = true
                }
            }
            return count
        }

        fun hasTrigger(text: String): Boolean {
            // A plain substring check skips the regex for most text. The regex then adds the token
            // boundaries.
            if (!text.contains("google.com", ignoreCase = true)) return false
            return TRIGGER_REGEX.containsMatchIn(text)
        }

        private fun isPartialTrigger(text: String): Boolean {
            // Takes the last token after trailing whitespace is trimmed. It splits only on spaces
            // and newlines, so a token after a tab is read together with what comes before it.
            val lastWord = text.trimEnd().substringAfterLast(' ').substringAfterLast('\n').lowercase()
            // Words shorter than four characters never count, so a short common prefix does not
            // lengthen the delay.
            if (lastWord.length < 4) return false
            return "google.com".startsWith(lastWord) ||
                    "www.google.com".startsWith(lastWord) ||
                    "https://google.com".startsWith(lastWord) ||
                    "http://google.com".startsWith(lastWord)
        }

        fun sanitizeText(text: String): String {
            // Text without a match is returned unchanged, whitespace included. Cleaned text loses
            // its trailing whitespace.
            if (!hasTrigger(text)) return text
            // Removing a match leaves the whitespace around it, so "a X b" becomes "a  b" when X
            // is the trigger.
            val replaced = TRIGGER_REGEX.replace(text, "")
            // Lines whose trimmed text still equals one of the four forms are dropped. A line
            // emptied by the replacement is kept as an empty line.
            val finalLines = replaced.lines().filter { line ->
                val trimmed = line.trim()
                !trimmed.equals("google.com", ignoreCase = true) &&
                        !trimmed.equals("www.google.com", ignoreCase = true) &&
                        !trimmed.equals("https://google.com", ignoreCase = true) &&
                        !trimmed.equals("http://google.com", ignoreCase = true)
            }
            // The lines are rejoined with \n, so \r\n breaks become \n, and trailing blank lines
            // are removed.
            return finalLines.joinToString("\n").trimEnd()
        }
    }

    /**
     * Gives each ViewModel it creates the same repository and noteId.
     */
    class Factory(
        private val repository: NoteRepository,
        private val noteId: Long
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is not read, so a NoteEditorViewModel is always built, which is why the
            // cast is unchecked.
            return NoteEditorViewModel(repository, noteId) as T
        }
    }
}
