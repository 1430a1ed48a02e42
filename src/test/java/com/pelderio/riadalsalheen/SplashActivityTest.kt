/*
 * Checks that the first splash launch seeds the table and opens the book screen, and that a later
 * launch skips seeding. It reads the table through DatabaseManager inside runBlocking because that
 * read suspends.
 */
package com.pelderio.riadalsalheen

import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun firstLaunchSeedsThenLaterLaunchSkipsSeed() {
        val next = launchSplash()
        // The splash hands off to the book screen once seeding is done.
        assertEquals(BookActivity::class.java.name, next.component!!.className)
        val tracks = runBlocking { DatabaseManager.getAllTracks() }
        assertEquals(3, tracks.size)
        // The stored searchTitle drops the hamza from the alefs and the colon from the title, and
        // search matches against this form.
        assertEquals("الحديث الاول اخلاص النية", tracks[0].searchTitle)

        // A later launch finds the table filled: no second seed, and the animation plays once.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val lottie = splash.findViewById<LottieAnimationView>(R.id.animationView)
        // Waits on Room's real threads and the main looper until the splash finishes on its own.
        pumpUntil { splash.isFinishing }
        assertEquals(0, lottie.repeatCount)
        // The count is still 3, so no duplicate rows were inserted.
        assertEquals(3, runBlocking { DatabaseManager.getAllTracks() }.size)
    }
}
