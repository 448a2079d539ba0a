/*
 * Holds one immutable snapshot of editor state. Defaults give an empty, saved note with id 0.
 * Content is a TextFieldValue, so it also keeps the cursor and selection.
 */
package com.example.ui.editor

import androidx.compose.ui.text.input.TextFieldValue

data class NoteEditorUiState(
    val id: Long = 0L,
    val title: String = "",
    val content: TextFieldValue = TextFieldValue(""),
    val isPinned: Boolean = false,
    val isArchived: Boolean = false,
    val isDeleted: Boolean = false,
    val colorIndex: Int = 0,
    val wordCount: Int = 0,
    val charCount: Int = 0,
    val isSaved: Boolean = true,
    val showBrowserDialog: Boolean = false,
)
