/*
 * A Room database holding only NoteEntity. It is built once per process behind a double-checked
 * lock, so two threads calling at the same moment still get one instance.
 */
package com.example.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [NoteEntity::class], version = 1, exportSchema = false)
abstract class NoteDatabase : RoomDatabase() {

    abstract fun noteDao(): NoteDao

    companion object {
        // One instance for the process, so every screen's flows see the others' writes.
        @Volatile
        private var instance: NoteDatabase? = null

        fun getInstance(context: Context): NoteDatabase = instance ?: synchronized(this) {
            // Using the application context keeps the singleton from holding on to an activity.
            instance ?: Room.databaseBuilder(context.applicationContext, NoteDatabase::class.java, "notes.db")
                .build().also { instance = it }
        }
    }
}
