/*
 * The note model used by the UI. Its defaults describe an empty, unflagged note with id 0.
 * toEntity and fromEntity copy every field one to one, so a new field must be added to NoteEntity
 * and to both mappers.
 */
package com.example.domain.model

import com.example.data.database.NoteEntity

data class Note(
    val id: Long = 0L,
    val title: String = "",
    val content: String = "",
    val isPinned: Boolean = false,
    val isArchived: Boolean = false,
    val isDeleted: Boolean = false,
    val colorIndex: Int = 0,
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
) {
    /**
     * The id passes through unchanged, so id 0 inserts a new row and any other id targets that row
     * on update.
     */
    fun toEntity(): NoteEntity = NoteEntity(
        id = id,
        title = title,
        content = content,
        isPinned = isPinned,
        isArchived = isArchived,
        isDeleted = isDeleted,
        colorIndex = colorIndex,
        createdAt = createdAt,
        updatedAt = updatedAt
    )

    companion object {
        fun fromEntity(entity: NoteEntity): Note = Note(
            id = entity.id,
            title = entity.title,
            content = entity.content,
            isPinned = entity.isPinned,
            isArchived = entity.isArchived,
            isDeleted = entity.isDeleted,
            colorIndex = entity.colorIndex,
            createdAt = entity.createdAt,
            updatedAt = entity.updatedAt
        )
    }
}
