/*
 * Runs the whole app in one activity and swaps between the notes list, the note editor and the
 * browser using a saved screen value. One NoteRepository over the process-wide database is given
 * to the home and editor view models. Tapping a note stores its id, bumps a session counter and
 * shows the editor. The editor's back action returns to the list, and leaving the browser also
 * goes to the list, not back to the editor.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.database.NoteDatabase
import com.example.data.repository.NoteRepository
import com.example.ui.browser.BrowserScreen
import com.example.ui.editor.NoteEditorScreen
import com.example.ui.editor.NoteEditorViewModel
import com.example.ui.home.HomeScreen
import com.example.ui.home.HomeViewModel

/**
 * Starts on the notes list and joins it to the editor and the private browser.
 */
class MainActivity : ComponentActivity() {

    /**
     * rememberSaveable can store enum values, so the visible screen survives rotation and process
     * restore.
     */
    private enum class Screen { HOME, EDITOR, BROWSER }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repository = NoteRepository(NoteDatabase.getInstance(this).noteDao())

        setContent {
            MaterialTheme {
                var screen by rememberSaveable { mutableStateOf(Screen.HOME) }
                var openedNoteId by rememberSaveable { mutableLongStateOf(0L) }
                // Counts the editor's openings, so each opening gets a view model of its own.
                var editorSession by rememberSaveable { mutableIntStateOf(0) }

                when (screen) {
                    Screen.HOME -> HomeScreen(
                        viewModel = viewModel { HomeViewModel(repository) },
                        onNoteClick = { id ->
                            openedNoteId = id
                            editorSession++
                            screen = Screen.EDITOR
                        }
                    )
                    // Each opening uses a new key, such as "editor3" for the third one, so it gets
                    // a fresh NoteEditorViewModel. The browser's unkeyed viewModel() below returns
                    // the same instance on every visit.
                    Screen.EDITOR -> NoteEditorScreen(
                        viewModel = viewModel(
                            key = "editor$editorSession",
                            factory = NoteEditorViewModel.Factory(repository, openedNoteId)
                        ),
                        onNavigateBack = { screen = Screen.HOME },
                        onOpenBrowser = { screen = Screen.BROWSER }
                    )
                    Screen.BROWSER -> BrowserScreen(
                        viewModel = viewModel(),
                        onExitBrowser = { screen = Screen.HOME }
                    )
                }
            }
        }
    }
}
