/*
 * Filters notes in memory using the same flag rules as the DAO's three list queries.
 */
package com.example.domain.model

/**
 * ALL shows the active notes: neither archived nor in the trash.
 */
enum class NoteFilter(val label: String) {
    ALL("All"),
    ARCHIVED("Archived"),
    TRASH("Trash");

    fun matches(note: Note): Boolean = when (this) {
        ALL -> !note.isArchived && !note.isDeleted
        ARCHIVED -> note.isArchived && !note.isDeleted
        // Trash takes priority over archive: a note that is both archived and deleted appears only
        // here.
        TRASH -> note.isDeleted
    }
}
