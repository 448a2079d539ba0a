/*
 * Test helpers for Robolectric tests: they advance the main looper's clock and build a
 * NoteRepository over an in-memory Room database. They wrap the repository's suspend and Flow
 * calls in runBlocking on Dispatchers.IO, so tests can call them synchronously from the test
 * thread.
 */
package com.example

import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.data.database.NoteDatabase
import com.example.data.repository.NoteRepository
import com.example.domain.model.Note
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper, its clock included, until the condition holds; Room works on its own threads. */
fun idleUntil(condition: () -> Boolean) {
    // At most 300 rounds, each 100 ms of looper time plus a 10 ms real sleep. That gives Room's
    // threads about 3 s of wall time before the test fails.
    repeat(300) {
        if (condition()) return
        idleFor(100)
        Thread.sleep(10)
    }
    fail("condition not met")
}

/**
 * Each call builds a new in-memory database, so every test class instance starts with no notes.
 */
fun inMemoryRepository() = NoteRepository(
    Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), NoteDatabase::class.java).build().noteDao()
)

fun NoteRepository.saveBlocking(note: Note): Long = runBlocking(Dispatchers.IO) { saveNote(note) }

fun NoteRepository.noteBlocking(id: Long): Note? = runBlocking(Dispatchers.IO) { getNoteById(id) }

/**
 * Takes only the first emission of each list flow and joins active, archived and trashed notes, in
 * that order.
 */
fun NoteRepository.allBlocking(): List<Note> = runBlocking(Dispatchers.IO) {
    getActiveNotes().first() + getArchivedNotes().first() + getTrashNotes().first()
}

fun NoteRepository.activeNotes(): List<Note> = runBlocking(Dispatchers.IO) { getActiveNotes().first() }

fun NoteRepository.activeTitles(): List<String> = activeNotes().map { it.title }
