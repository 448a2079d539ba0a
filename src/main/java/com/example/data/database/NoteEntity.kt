/*
 * A row of the notes table. An id of 0 lets Room assign a key on insert, and Room stores the
 * Boolean flags as 0 or 1.
 */
package com.example.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notes")
data class NoteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val title: String,
    val content: String,
    val isPinned: Boolean,
    val isArchived: Boolean,
    val isDeleted: Boolean,
    val colorIndex: Int,
    val createdAt: Long,
    val updatedAt: Long,
)
