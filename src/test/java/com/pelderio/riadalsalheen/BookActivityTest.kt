/*
 * Robolectric tests of the book screen. Each test first runs a fresh splash launch, which seeds
 * the table with three titles, then opens BookActivity with the intent the splash started. The
 * tests read the list through rows() and drive the toolbar's SearchView and menu items. They check
 * search filtering, the order in which back presses are handled, handing the stored page to the
 * scanned-book viewer, the about dialog, and the stored day or night mode.
 */
package com.pelderio.riadalsalheen

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.Callbacks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BookActivityTest {
    /**
     * These are the three seeded titles in list order, and each search below targets a word found
     * in only one of them.
     */
    private val first = "الحديث الأول: إخلاص النية"
    private val second = "الحديث الثاني: فضل القرآن"
    private val third = "الحديث الثالث: آداب الطعام"
    private lateinit var book: BookActivity
    private lateinit var toolbar: Toolbar
    private lateinit var search: SearchView

    @Before
    fun open() {
        // launchSplash returns only after the splash has started its next screen, and by then
        // seeding has finished, so the list is filled.
        book = start(launchSplash(), BookActivity::class.java)
        toolbar = book.findViewById(R.id.toolbar)
        search = toolbar.menu.findItem(R.id.search).actionView as SearchView
    }

    /**
     * Lays out the list and reads each row as a TextView, so every row is expected to be a bare
     * TextView.
     */
    private fun titles() = rows(book.findViewById(R.id.rv)).map { (it as TextView).text.toString() }

    @Test
    fun listShowsEveryTitleWithoutNewlines() {
        val shown = titles()
        // The printed list shows the Arabic titles in the test log, which helps when the
        // comparison fails.
        println("BookActivity lists: $shown")
        assertEquals(listOf(first, second, third), shown)
    }

    @Test
    fun searchOpensEmptyFindsNormalizedTextAndCloseRestores() {
        // Expanding the search empties the list until text is typed, so an empty query matches no
        // rows.
        search.findViewById<View>(R.id.search_button).performClick()
        assertEquals(emptyList<String>(), titles())
        // The trailing '!' does not stop the match, because the query is compared in the same
        // normalized form as searchTitle.
        search.setQuery("إخلاص!", false)
        assertEquals(listOf(first), titles())
        // A plain alef in the query still finds القرآن, whose stored searchTitle has the madda
        // folded to a plain alef.
        search.setQuery("القران", false)
        assertEquals(listOf(second), titles())
        // The query is cleared before pressing close so that the close button collapses the view
        // instead of only emptying the text.
        search.setQuery("", false)
        search.findViewById<View>(R.id.search_close_btn).performClick()
        assertTrue(search.isIconified)
        // Collapsing the search brings back all three titles.
        assertEquals(3, titles().size)
        // Text arriving while the view is iconified is ignored.
        search.setQuery("آداب", false)
        assertEquals(3, titles().size)
    }

    @Test
    fun backClearsQueryThenClosesSearchThenFinishes() {
        search.findViewById<View>(R.id.search_button).performClick()
        search.setQuery("الطعام", false)
        assertEquals(listOf(third), titles())
        // The first back press only clears the query, and search stays open.
        book.onBackPressedDispatcher.onBackPressed()
        assertEquals("", search.query.toString())
        assertTrue(!search.isIconified && !book.isFinishing)
        // The second back press collapses the search and restores the full list.
        book.onBackPressedDispatcher.onBackPressed()
        assertTrue(search.isIconified && !book.isFinishing)
        assertEquals(3, titles().size)
        // Only when search is closed does back finish the activity.
        book.onBackPressedDispatcher.onBackPressed()
        assertTrue(book.isFinishing)
    }

    @Test
    fun copyBookOpensTheScannedBookAtTheStoredPage() {
        // Page 2 is stored before the scanned book opens, and the copy activity reads it as its
        // starting page.
        SharedPrefManager(PreferenceManager.getDefaultSharedPreferences(book)).lastPage = 2
        toolbar.menu.performIdentifierAction(R.id.copyBook, 0)
        // Robolectric records the started intent instead of launching it, so the test starts
        // PhotoCopyBookActivity by hand.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val copy = start(intent, PhotoCopyBookActivity::class.java)
        assertEquals(2, copy.lastPage)
        // The viewer reports a page change through its callbacks; the page is stored for next time.
        val callbacks = PDFView::class.java.getDeclaredField("callbacks").apply { isAccessible = true }
        (callbacks.get(copy.pdfView) as Callbacks).callOnPageChange(1, 3)
        // The change to page 1 of 3 replaces the stored 2, so the next opening resumes from page
        // 1.
        assertEquals(1, SharedPrefManager(PreferenceManager.getDefaultSharedPreferences(book)).lastPage)
    }

    @Test
    fun aboutShowsTheAuthorsContact() {
        // The about item shows an AlertDialog whose message holds the contact address.
        toolbar.menu.performIdentifierAction(R.id.about, 0)
        // ShadowDialog keeps the most recently shown dialog, so the test needs no reference from
        // the activity.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("contact@mail.example"))
    }

    @Test
    fun modeFlipsNightAndDayStoresItAndTheNextLaunchAppliesIt() {
        val prefs = SharedPrefManager(PreferenceManager.getDefaultSharedPreferences(book))
        // Before any toggle, the default mode applied at launch is night.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        toolbar.menu.performIdentifierAction(R.id.mode, 0)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, prefs.mode)

        // Resetting the process-wide default and relaunching the splash shows that the stored day
        // mode is read back and applied on start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        launchSplash()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        // Starting from FOLLOW_SYSTEM, the toggle chooses night mode and stores it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        toolbar.menu.performIdentifierAction(R.id.mode, 0)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.mode)
    }
}
