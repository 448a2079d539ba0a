/*
 * Lets callers work with domain Note objects instead of the DAO's entity type. Query methods
 * return Flows whose emitted lists are each converted with Note.fromEntity, while lookups, saving
 * and the pin, archive, trash and delete changes are suspend calls passed to the DAO. saveNote
 * stamps updatedAt before it chooses between insert and update by id.
 */
package com.example.data.repository

import com.example.data.database.NoteDao
import com.example.domain.model.Note
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class NoteRepository(private val noteDao: NoteDao) {

    /**
     * Each list the DAO flow emits is converted element by element, so this flow emits again
     * whenever the DAO flow does.
     */
    fun getActiveNotes(): Flow<List<Note>> =
        noteDao.getActiveNotes().map { list -> list.map { Note.fromEntity(it) } }

    fun getArchivedNotes(): Flow<List<Note>> =
        noteDao.getArchivedNotes().map { list -> list.map { Note.fromEntity(it) } }

    fun getTrashNotes(): Flow<List<Note>> =
        noteDao.getTrashNotes().map { list -> list.map { Note.fromEntity(it) } }

    fun searchNotes(query: String): Flow<List<Note>> =
        noteDao.searchNotes(query).map { list -> list.map { Note.fromEntity(it) } }

    suspend fun getNoteById(id: Long): Note? {
        // A missing row gives null instead of a converted Note.
        return noteDao.getNoteById(id)?.let { Note.fromEntity(it) }
    }

    // New notes (id 0) are inserted with a creation time; existing ones are updated in place.
    suspend fun saveNote(note: Note): Long {
        val now = System.currentTimeMillis()
        // Both branches use this timestamp, so any updatedAt on the passed note is discarded.
        val entity = note.toEntity().copy(updatedAt = now)
        return if (entity.id == 0L) {
            // The clock is read once, so a new note's createdAt equals its updatedAt. Any
            // createdAt the caller set is replaced.
            noteDao.insertNote(entity.copy(createdAt = now))
        } else {
            noteDao.updateNote(entity)
            // The update branch returns the id that came in, not a value from updateNote.
            entity.id
        }
    }

    suspend fun setPinned(id: Long, isPinned: Boolean) {
        noteDao.setPinned(id, isPinned)
    }

    suspend fun setArchived(id: Long, isArchived: Boolean) {
        noteDao.setArchived(id, isArchived)
    }

    suspend fun setDeleted(id: Long, isDeleted: Boolean) {
        noteDao.setDeleted(id, isDeleted)
    }

    suspend fun deletePermanently(id: Long) {
        noteDao.deletePermanently(id)
    }

    suspend fun emptyTrash() {
        noteDao.emptyTrash()
    }
}
