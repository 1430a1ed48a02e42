/*
 * Robolectric tests of the details screen and its audio player. Each test reaches DetailsActivity
 * as a user would, through the splash, the list and a row tap, and keeps the ActivityController so
 * the test can drive lifecycle steps itself. Before playback, the shadow player is given a
 * duration and a preparation delay for each URL. The main looper is then advanced by hand so that
 * preparation, progress updates and release run at known virtual times.
 */
package com.pelderio.riadalsalheen

import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DetailsActivityTest.SpeedShadow::class])
class DetailsActivityTest {
    // Robolectric's player keeps no playback speed: this records the one the app sets.
    @Implements(MediaPlayer::class)
    class SpeedShadow : ShadowMediaPlayer() {
        /**
         * Each call to setPlaybackParams records its speed here, and all other player behaviour
         * comes from ShadowMediaPlayer.
         */
        @Implementation
        protected fun setPlaybackParams(params: PlaybackParams) {
            speed = params.speed
        }

        companion object {
            /**
             * The value is static, so it stays 0f until the app first sets a speed, and it
             * outlives a single test.
             */
            var speed = 0f
        }
    }

    /**
     * The controller is kept so the tests can pause, stop and destroy the activity themselves.
     */
    private lateinit var controller: ActivityController<DetailsActivity>
    private lateinit var details: DetailsActivity

    // Opens the details of the row at [row] as a tap in the list does.
    private fun tap(row: Int) {
        // Each tap starts from a fresh splash, so the table is seeded and row indexes match the
        // seeded order.
        val book = start(launchSplash(), BookActivity::class.java)
        rows(book.findViewById(R.id.rv))[row].performClick()
        // The row click starts DetailsActivity by intent, and that intent, carrying the tapped
        // row's data, builds the activity under test.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        controller = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup()
        details = controller.get()
    }

    private fun play(url: String) {
        // MediaInfo gives the source a 125000 ms duration, shown as 02:05, and a 500 ms
        // preparation delay, so nothing plays until the looper advances 500 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(125000, 500))
        details.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.voice, 0)
    }

    /**
     * Advances the main looper by virtual time, which runs the shadow player's preparation and the
     * app's timed updates.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun shown() = details.findViewById<View>(R.id.mediaController).visibility == View.VISIBLE

    /**
     * Returns the resource id the button's current drawable was built from, which tells the play
     * icon from the pause icon.
     */
    private fun image() = shadowOf(details.findViewById<ImageView>(R.id.mediaButton).drawable).createdFromResId

    @Test
    fun tappingATitleShowsItsTexts() {
        tap(1)
        assertEquals("نص تجريبي للحديث الثاني.", details.findViewById<TextView>(R.id.mtnTextView).text.toString())
        assertTrue(details.findViewById<TextView>(R.id.shr7TextView).text.endsWith("شرح تجريبي للحديث الثاني."))
    }

    @Test
    fun voicePlaysAdvancesPausesResumesSeeksAndExits() {
        tap(1)
        play("https://audio.example/2.mp3")
        // While the player prepares, a progress dialog is showing and the controller is still
        // hidden.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing && !shown())
        // After the 500 ms delay, preparation completes: playback starts, the dialog closes and
        // the controller appears.
        idle(500)
        assertTrue(shown() && details.mp.isPlaying && !progress.isShowing)
        idle(3000)
        // After 3000 ms of playback the label reads 00:03 against the 125000 ms duration.
        assertEquals("00:03 / 02:05", details.findViewById<TextView>(R.id.mediaTime).text.toString())
        val seekBar = details.findViewById<SeekBar>(R.id.seekBar)
        // The expected value fits a bar of 100 steps: 3000 of 125000 ms is 2.4, which is kept as
        // 2.
        assertEquals(2, seekBar.progress)

        val button = details.findViewById<View>(R.id.mediaButton)
        // A single button toggles playback: pausing shows the play icon and resuming shows the
        // pause icon.
        button.performClick()
        assertTrue(!details.mp.isPlaying && image() == R.drawable.ic_play)
        button.performClick()
        assertTrue(details.mp.isPlaying && image() == R.drawable.ic_pause)

        // The touch down is sent after setting progress, and idle(0) runs any work it posted; 40
        // of 100 steps of 125000 ms gives 50000 ms.
        seekBar.progress = 40
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        idle(0)
        assertEquals(50000, details.mp.currentPosition)

        // The exit button stops playback and hides the controller.
        details.findViewById<View>(R.id.mediaExitButton).performClick()
        assertTrue(!details.mp.isPlaying && !shown())
    }

    @Test
    fun doubleSpeedTogglesStopPausesAndDestroyReleases() {
        tap(0)
        play("https://audio.example/1.mp3")
        idle(500)
        val speed = details.findViewById<View>(R.id.doubleSpeedButton)
        // Each press flips the speed between 2.0 and 1.0, which SpeedShadow records.
        speed.performClick()
        assertEquals(2.0f, SpeedShadow.speed)
        speed.performClick()
        assertEquals(1.0f, SpeedShadow.speed)
        // Pausing and stopping the activity halts playback.
        controller.pause().stop()
        assertFalse(details.mp.isPlaying)
        controller.destroy()
        // After destroy and 2000 ms of idling, the shadow reports END, the state a player enters
        // after release().
        idle(2000)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(details.mp).state)
    }

    @Test
    fun stoppingWhileThePlayerPreparesLeavesItPaused() {
        tap(0)
        play("https://audio.example/1.mp3")
        // The activity stops before the 500 ms preparation ends, and when preparation later
        // completes the controller appears but stays paused with the play icon.
        controller.pause().stop()
        idle(500)
        assertTrue(shown() && !details.mp.isPlaying && image() == R.drawable.ic_play)
    }

    @Test
    fun aSourceThePlayerRejectsHidesTheController() {
        tap(2)
        // The shadow throws this IOException when the app sets this URL as its data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://audio.example/3.mp3"), IOException("unreachable"))
        details.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.voice, 0)
        // After the error the controller stays hidden and nothing plays.
        idle(1000)
        assertTrue(!shown() && !details.mp.isPlaying)
    }
}
