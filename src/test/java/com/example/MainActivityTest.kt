/*
 * Drives the whole app through MainActivity with a Compose test rule under Robolectric, using the
 * real database. A rule chain clears every table before the activity launches, so each test starts
 * from an empty database. Helpers seed notes through the repository, wait up to five seconds for
 * text or semantics nodes, and find the browser's WebView by walking the view tree. The tests
 * cover the notes list, the editor, card menus, the trash, sharing, and the private browser opened
 * from a note: its controls, tabs, downloads, settings and session wiping.
 */
package com.example

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.webkit.WebView
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.database.NoteDatabase
import com.example.data.repository.NoteRepository
import com.example.domain.model.Note
import com.example.privacy.PrivateSessionManager
import com.example.ui.browser.BrowserViewModel
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    /**
     * Each access fetches the database again by its getInstance call on the application context.
     */
    private val database get() = NoteDatabase.getInstance(ApplicationProvider.getApplicationContext())
    /**
     * Each access builds a new repository over the same DAO.
     */
    private val repository get() = NoteRepository(database.noteDao())
    /**
     * This rule is not annotated, so it runs only inside the chain below, after the database is
     * cleared.
     */
    val rule = createAndroidComposeRule<MainActivity>()

    // The database outlives each test's activity, so it is emptied before the activity starts.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // Room does not allow clearAllTables on the main thread, so it runs on a worker thread.
        // join blocks until the tables are empty, before the activity starts.
        override fun before() = thread { database.clearAllTables() }.join()
    }).around(rule)

    /**
     * waitUntil throws after five seconds. With present set to false, the helper waits for the
     * text to disappear. Matching is by substring.
     */
    private fun waitForText(text: String, present: Boolean = true) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == present
    }

    /**
     * Waits until the editor's title field shows the title, which proves the tapped note was
     * loaded.
     */
    private fun openNote(title: String) {
        waitForText(title)
        rule.onNodeWithText(title).performClick()
        rule.waitUntil(5_000) {
            rule.onAllNodes(hasTestTag("note_title_field") and hasText(title)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /**
     * Option buttons are indexed in list order, with pinned cards first, so index 0 is the top
     * card.
     */
    private fun tapNoteMenu(index: Int, item: String) {
        rule.onAllNodesWithContentDescription("Note Options")[index].performClick()
        rule.onNodeWithText(item).performClick()
    }

    /**
     * saveBlocking writes each note before the next one. The 5 ms pause puts each save at a
     * distinct moment.
     */
    private fun saveNotes(vararg notes: Note) = notes.forEach {
        repository.saveBlocking(it)
        Thread.sleep(5)
    }

    /**
     * Typing "google.com" into a new note's title brings up the browser dialog. Confirming it
     * opens the browser, and the helper returns its WebView once the view tree has one.
     */
    private fun openBrowser(): WebView {
        rule.onNodeWithContentDescription("New note").performClick()
        rule.onNodeWithTag("note_title_field").performTextInput("google.com")
        rule.onNodeWithTag("browser_trigger_open_button").performClick()
        rule.waitUntil(5_000) { findWebView(rule.activity.window.decorView) != null }
        return findWebView(rule.activity.window.decorView)!!
    }

    /**
     * Depth-first search, which returns the first WebView found.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Opens the browser's overflow menu and taps the named item.
     */
    private fun tapBrowserMenu(item: String) {
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText(item).performClick()
    }

    @Test
    fun startsOnTheNotesListReadFromRoom() {
        saveNotes(Note(title = "Groceries", content = "milk"), Note(title = "Films"))
        waitForText("Groceries")
        println(rule.onRoot().printToString(Int.MAX_VALUE))
        // The query is uppercase while the content is "milk", so the match ignores case, and
        // "Films" has to disappear.
        rule.onNodeWithText("Search notes").performTextInput("MILK")
        waitForText("Films", present = false)
        openNote("Groceries")
        rule.onNodeWithContentDescription("Navigate back").performClick()
        rule.onNodeWithContentDescription("New note").assertExists()
    }

    @Test
    fun writesFormatsAndPinsANoteSavedOnBack() {
        rule.onNodeWithContentDescription("New note").performClick()
        rule.onNodeWithTag("note_title_field").performTextInput("Plan")
        rule.onNodeWithTag("note_content_field").performTextInput("one two three")
        // The 13 characters count the two spaces in "one two three".
        rule.onNodeWithText("3 words · 13 characters").assertExists()
        rule.onNodeWithTag("format_heading_button").performClick()
        rule.onNodeWithTag("format_bold_button").performClick()
        rule.onNodeWithContentDescription("Pin").performClick()
        rule.onNodeWithContentDescription("Navigate back").performClick()
        waitForText("Pinned")
        val note = repository.activeNotes().single()
        // The expected body is what heading and then bold produce with no selection: a "# " prefix
        // and two empty bold markers at the end.
        assertEquals("Plan" to "# one two three****", note.title to note.content)
        assertTrue(note.isPinned)
    }

    @Test
    fun pinsArchivesAndTrashesFromTheCards() {
        // Alpha is pinned, so its card comes first and Beta's menu is index 1.
        saveNotes(Note(title = "Beta"), Note(title = "Alpha", isPinned = true))
        waitForText("Others")
        rule.onNodeWithContentDescription("Sort order").performClick()
        // One tap on the sort chip moves to the order labelled "Oldest first".
        rule.onNodeWithText("Oldest first").assertExists()
        tapNoteMenu(1, "Archive")
        waitForText("Note archived")
        waitForText("Beta", present = false)
        tapNoteMenu(0, "Unpin")
        waitForText("Pinned", present = false)
        // Once Beta is archived and Alpha unpinned, Alpha is the only card, and trashing it
        // empties the list.
        tapNoteMenu(0, "Move to Trash")
        waitForText("Note moved to trash")
        waitForText("No notes")
        rule.onNodeWithText("Archived").performClick()
        waitForText("Beta")
        tapNoteMenu(0, "Unarchive")
        waitForText("Note unarchived")
        assertEquals(listOf("Beta"), repository.activeTitles())
    }

    @Test
    fun restoresDeletesAndEmptiesTheTrash() {
        saveNotes(Note(title = "Gamma", isDeleted = true), Note(title = "Delta", isDeleted = true), Note(title = "Epsilon", isDeleted = true))
        // All three notes are trashed, so the trash chip shows its count.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Trash (3)").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Trash (3)").performClick()
        // The test expects the first trash card to be Epsilon, the last note saved.
        tapNoteMenu(0, "Restore")
        waitForText("Note restored")
        waitForText("Epsilon", present = false)
        tapNoteMenu(0, "Delete Permanently")
        waitForText("Delta", present = false)
        rule.onNodeWithText("Empty Trash").performClick()
        waitForText("No notes")
        // Only the restored Epsilon should remain. Delta was deleted for good, and Gamma went with
        // Empty Trash.
        assertEquals(listOf("Epsilon" to false), repository.allBlocking().map { it.title to it.isDeleted })
    }

    @Test
    fun editorSharesArchivesAndTrashes() {
        saveNotes(Note(title = "Idea", content = "text"))
        openNote("Idea")
        rule.onNodeWithContentDescription("Share").performClick()
        // Robolectric records the chooser instead of launching it.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Title and content are joined by a blank line.
        assertEquals("Idea\n\ntext", send.getStringExtra(Intent.EXTRA_TEXT))
        rule.onNodeWithContentDescription("Archive").performClick()
        rule.onNodeWithContentDescription("Delete note").performClick()
        waitForText("No notes")
        rule.onNodeWithText("Trash (1)").performClick()
        waitForText("Idea")
        idleFor(1_000)
        // Archiving and then deleting from the editor leaves the one note both archived and
        // trashed.
        assertEquals(listOf(true to true), repository.allBlocking().map { it.isArchived to it.isDeleted })
    }

    @Test
    fun googleAddressOffersThePrivateBrowser() {
        saveNotes(Note(title = "Keep", content = "me"))
        openNote("Keep")
        // Adding a google.com address to the body of an existing note raises the browser dialog.
        rule.onNodeWithTag("note_content_field").performTextInput(" google.com")
        rule.onNodeWithTag("browser_trigger_dialog").assertExists()
        rule.onNodeWithTag("browser_trigger_cancel_button").performClick()
        rule.onNodeWithTag("browser_trigger_dialog").assertDoesNotExist()
        rule.onNodeWithTag("note_title_field").performTextReplacement("http://google.com")
        rule.onNodeWithTag("browser_trigger_open_button").performClick()
        rule.waitUntil(5_000) { findWebView(rule.activity.window.decorView) != null }
        val webView = findWebView(rule.activity.window.decorView)!!
        assertEquals("https://www.google.com", shadowOf(webView).lastLoadedUrl)
        // Confirming the dialog removes the note, so the active list becomes empty.
        rule.waitUntil(5_000) { repository.activeTitles().isEmpty() }

        rule.onNodeWithTag("browser_address_field").performTextReplacement("example.com")
        rule.onNodeWithTag("browser_address_field").performImeAction()
        // A bare host typed in the address field loads over https.
        assertEquals("https://example.com", shadowOf(webView).lastLoadedUrl)
        rule.onNodeWithContentDescription("Home").performClick()
        assertEquals("https://www.google.com", shadowOf(webView).lastLoadedUrl)
        // Progress below 100 means a load is still running, which shows the Stop control.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 40)
        rule.onNodeWithContentDescription("Stop").assertExists()
        // A main-frame error's description is shown as text on the page.
        shadowOf(webView).webViewClient.onReceivedError(webView, request("https://www.google.com"), object : WebResourceError() {
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        rule.onNodeWithText("net::ERR_NAME_NOT_RESOLVED").assertExists()
        rule.onNodeWithContentDescription("Reload").performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        // Back is enabled only after the shadow reports history to go back to.
        shadowOf(webView).setCanGoBack(true)
        rule.onNodeWithContentDescription("Back").performClick()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        tapBrowserMenu("Exit Private Session")
        rule.onNodeWithText("Search notes").assertExists()
    }

    @Test
    fun tabsAndDownloads() {
        val webView = openBrowser()
        rule.onNodeWithContentDescription("Tabs").performClick()
        rule.onNodeWithText("New tab").performClick()
        waitForText("2")
        rule.onNodeWithContentDescription("Tabs").performClick()
        rule.onNodeWithContentDescription("Close tab New Tab").performClick()
        rule.onNodeWithText("Google").performClick()
        waitForText("1")

        // The download listener has to enqueue one DownloadManager request.
        shadowOf(webView).downloadListener.onDownloadStart("https://example.com/report.pdf", "agent", null, "application/pdf", 0)
        assertEquals(1, shadowOf(rule.activity.getSystemService(DownloadManager::class.java)).requestCount)
        tapBrowserMenu("Downloads")
        waitForText("report.pdf")
        // With no known length, the list shows an unknown size and a running status.
        rule.onNodeWithText("Unknown size · running").assertExists()
        // Cancelling from the notification removes the download's row.
        val downloads = rule.activity.getSystemService(DownloadManager::class.java)!!
        // Removes the only download by its id, the way a cancellation would. The list is then
        // expected to show it as failed.
        downloads.query(DownloadManager.Query()).use { it.moveToFirst(); downloads.remove(it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))) }
        idleFor(1500)
        waitForText("Unknown size · failed")
        rule.onNodeWithText("Clear list").performClick()
        waitForText("No downloads")
    }

    /**
     * A minimal main-frame GET request for calling the client's callbacks directly.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun settingsPrivacyNoticeAndProtections() {
        val webView = openBrowser()
        tapBrowserMenu("Browser Settings")
        rule.onNodeWithText("JavaScript").performClick()
        // One tap on the JavaScript row turns it off in the WebView's settings.
        assertFalse(webView.settings.javaScriptEnabled)
        rule.onNodeWithText("DuckDuckGo").performClick()
        rule.onNodeWithText("Clear browsing data").performScrollTo().performClick()
        waitForText("Browsing data, cookies, and cache cleared")
        rule.onNodeWithTag("browser_address_field").performTextReplacement("kittens")
        rule.onNodeWithTag("browser_address_field").performImeAction()
        // With DuckDuckGo chosen, text that is not an address becomes a search query.
        assertEquals("https://duckduckgo.com/?q=kittens", shadowOf(webView).lastLoadedUrl)

        tapBrowserMenu("Privacy Notice")
        rule.onNodeWithText("Bloqueo de rastreadores").assertExists()
        rule.onNodeWithTag("privacy_notice_confirm_button").performClick()
        val client = shadowOf(webView).webViewClient
        // A request to a tracker host gets a non-null, intercepted response, while an ordinary
        // script gets null and loads normally.
        assertNotNull(client.shouldInterceptRequest(webView, request("https://www.google-analytics.com/collect")))
        assertNull(client.shouldInterceptRequest(webView, request("https://example.com/app.js")))
        // Plain http is overridden and reloaded as https.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("http://example.com/")))
        assertEquals("https://example.com/", shadowOf(webView).lastLoadedUrl)
        client.onPageStarted(webView, "https://example.com/", null)
        // Starting a page runs the session's fingerprint script.
        assertEquals(PrivateSessionManager.FINGERPRINT_SCRIPT, shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun leavingTheBrowserWipesTheSessionButRotatingDoesNot() {
        openBrowser()
        // The view model belongs to the activity, so the same instance survives the recreate
        // below.
        val browser = ViewModelProvider(rule.activity)[BrowserViewModel::class.java]
        browser.newTab()
        rule.activityRule.scenario.recreate()
        rule.onNodeWithTag("browser_address_field").assertExists()
        // Rotation keeps both tabs.
        assertEquals(2, browser.uiState.value.tabCount)
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Search notes").assertExists()
        // Leaving with back returns to the notes and resets the session to one tab.
        assertEquals(1, browser.uiState.value.tabCount)

        openBrowser()
        // Stopping and resuming the activity while the browser is open returns to the notes list.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithText("Search notes").assertExists()
    }
}
