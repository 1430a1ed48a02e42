/*
 * Shows one Track, passed in as JSON in the intent extras, and plays its audio through a single
 * MediaPlayer with a collapsible control bar. The toolbar's voice item calls playAudio, which
 * resets the player, prepares it asynchronously, then reveals the controls and starts a progress
 * updater that reschedules itself through the shared Handler. The play/pause button, seek bar
 * touches and speed toggle all act on that same player. onStop pauses it, and onDestroy cancels
 * pending updates before releasing it. mediaFileLengthInMilliseconds is read from the prepared
 * player and is the base for the seek and progress math.
 */
package com.pelderio.riadalsalheen

import android.app.ProgressDialog
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.MediaPlayer.OnBufferingUpdateListener
import android.media.MediaPlayer.OnCompletionListener
import android.media.PlaybackParams
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.transition.TransitionManager

import com.google.android.material.transition.platform.Hold
import com.google.android.material.transition.platform.MaterialElevationScale
import com.google.gson.Gson
import com.pelderio.riadalsalheen.data.network.Track

import java.io.IOException
import java.util.Calendar
import java.util.TimeZone

class DetailsActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener, OnCompletionListener,
    OnBufferingUpdateListener{
    /**
     * Track length cached from the prepared player. onTouch and primarySeekBarProgressUpdater both
     * scale positions by it.
     */
    private var mediaFileLengthInMilliseconds: Int = 0
    private var seekBarProgress: SeekBar? = null
    private lateinit var buttonPlayPause: ImageView
    private var mediaTime: TextView? = null
    private lateinit var buttonExit: ImageView
    /**
     * Runs the once-per-second progress updates on the main thread. onDestroy clears its queue.
     */
    private val handler = Handler()
    /**
     * One player serves the whole screen. Each playback call resets and reuses it, and onDestroy
     * releases it.
     */
    var mp = MediaPlayer()
    lateinit var track :Track
    companion object{
        const val EXTRA_SELECTED_ITEM = "EXTRA_SELECTED_ITEM"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSharedElementsUseOverlay(false)
        // Window features can't be requested once content is set, so this must come before
        // setContentView. Return uses Hold for 1 ms so this screen stays put while leaving, and
        // entry scales in over 400 ms.
        window.requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS)
        window.returnTransition = Hold()
        window.enterTransition = MaterialElevationScale(true)
        window.returnTransition.duration = 1
        window.enterTransition.duration = 400
        setContentView(R.layout.activity_details)
        val gson = Gson()
        val bundle = intent.extras
        // Gson rebuilds the Track from the JSON string in the extra. With no extras bundle, the !!
        // throws before any view is filled.
        track = gson.fromJson(bundle!!.getString(EXTRA_SELECTED_ITEM),Track::class.java)
        findViewById<TextView>(R.id.mtnTextView).text = track.mtn
        // The newlines put vertical space before the shr7 text.
        findViewById<TextView>(R.id.shr7TextView).text = "\n\n\n " + track.shr7
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.voice -> {
                    // soundUrl!! throws if the track has no sound URL. Otherwise each tap starts
                    // preparing that URL again from scratch.
                    playAudio(track.soundUrl!!)
                    return@setOnMenuItemClickListener true
                }
            }
            false
        }

        // Keeps the screen on while the text is read or the audio plays.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setDoubleSpeedButton()
    }
    private fun playAudio(selectedItem : String ){
        buttonPlayPause = findViewById(R.id.mediaButton)
        buttonExit = findViewById(R.id.mediaExitButton)
        buttonPlayPause.setOnClickListener(this)
        buttonExit.setOnClickListener(this)
        seekBarProgress = findViewById(R.id.seekBar)
        mediaTime = findViewById(R.id.mediaTime)
        // With max 99 the progress works as a percentage, the same scale as the buffering percent
        // written to secondaryProgress.
        seekBarProgress!!.max = 99
        seekBarProgress!!.setOnTouchListener(this)
        mp.setOnBufferingUpdateListener(this)
        mp.setOnCompletionListener(this)
        try {
            buttonPlayPause.setImageResource(R.drawable.ic_pause)
            // setDataSource needs an idle player, and reset returns it to idle from any state, so
            // the voice item can be tapped again mid-playback.
            mp.reset()
            mp.setDataSource(selectedItem)
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
            mp.setAudioAttributes(audioAttributes)
            // The prepared listener dismisses the dialog. Because it is cancelable, the user can
            // close it sooner while preparation goes on.
            val pd = ProgressDialog.show(this, "", "جاري تشغيل الملف الصوتي")
            pd.setCancelable(true)
            // Duration is only valid once prepared. The updater starts after start() so it sees
            // the track playing and keeps rescheduling itself. If the screen was stopped while
            // preparing, the track is left paused, as onStop would have left it.
            mp.setOnPreparedListener {
                showMediaContainer(true)
                pd.dismiss()
                mediaFileLengthInMilliseconds = mp.duration
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) mp.start()
                else buttonPlayPause.setImageResource(R.drawable.ic_play)
                primarySeekBarProgressUpdater()

            }
            // prepareAsync returns at once, so the UI thread isn't blocked while the URL loads.
            // The listener above runs when the player is ready.
            mp.prepareAsync()
        }catch(e:IllegalArgumentException){
            showMediaContainer(false)
            e.printStackTrace()
        }
        catch(e:IllegalStateException){
            showMediaContainer(false)
            e.printStackTrace()
        }
        catch(e:IOException){
            showMediaContainer(false)
            e.printStackTrace()
        }
    }
    override fun onStop() {
        try {
            // A visible control bar means playback was set up, so only then is the player paused.
            // The catch also covers an early onStop, where reading the lateinit buttonPlayPause
            // before playAudio has set it would throw.
            if (findViewById<View>(R.id.mediaController).visibility == View.VISIBLE) {
                mp.pause()
                buttonPlayPause.setImageResource(R.drawable.ic_play)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onStop()
    }
    override fun onDestroy() {
        // Pending updater runnables are removed first so none of them calls into the player after
        // release.
        handler.removeCallbacksAndMessages(null)
        mp.release()
        super.onDestroy()
    }
    override fun onBufferingUpdate(mediaPlayer: MediaPlayer, percent: Int) {
        // percent is how much of the stream has buffered. It is drawn behind the play position.
        seekBarProgress!!.secondaryProgress = percent
    }

    override fun onCompletion(mediaPlayer: MediaPlayer) {
    }


    override fun onClick(view: View) {
        if (view.id == R.id.mediaButton) {
            /** ImageButton onClick event handler. Method which start/pause mediaplayer playing  */
            // Check for mediaplayer play instance
            /** Getting the length of the sound track  */
            mediaFileLengthInMilliseconds = mp.duration
            // State and icon change together. The updater call below restarts the one-second loop
            // on resume, and after a pause it refreshes once without rescheduling.
            if (!mp.isPlaying) {
                mp.start()
                buttonPlayPause.setImageResource(R.drawable.ic_pause)
            } else {
                mp.pause()
                buttonPlayPause.setImageResource(R.drawable.ic_play)
            }
            primarySeekBarProgressUpdater()
        }
        if (view.id == R.id.mediaExitButton) {
            // Exit pauses without releasing the player and hides the bar, so onStop then skips its
            // own pause.
            mp.pause()
            showMediaContainer(false)
        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        /** Seekbar onTouch event handler. Method which seeks MediaPlayer to seekBar primary progress position  */
        if (view.id == R.id.seekBar) {
            if (mp.isPlaying) {
                val sb: SeekBar = view as SeekBar
                // Division comes first. A 250000 ms track at progress 40 seeks to (250000 / 100) *
                // 40 = 100000 ms.
                val playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.progress
                mp.seekTo(playPositionInMillisecconds)
            }
        }
        // Returning false lets the SeekBar still handle the touch and move its thumb.
        return false
    }

    private fun primarySeekBarProgressUpdater() {
        /** This method is used to set progress of seekBar while the media plays.  */
        // Displaying the current progress of play in seekbar
        val dur = mp.duration
        val currentPosition = mp.currentPosition
        if (mediaTime != null) {
            // Tracks over one hour (3600000 ms) show hours. Shorter ones use minutes and seconds,
            // so 125000 ms formats as 02:05.
            if(dur>3600000){
                val ds1 = String.format("%1\$tH:%1\$tM:%1\$tS", utc(currentPosition))
                val ds2 = String.format("%1\$tH:%1\$tM:%1\$tS", utc(dur))
                mediaTime!!.text = "$ds1 / $ds2"}
            else {
                val ds1 = String.format("%1\$tM:%1\$tS", utc(currentPosition))
                val ds2 = String.format("%1\$tM:%1\$tS", utc(dur))
                mediaTime!!.text = "$ds1 / $ds2"
            }
        }
        // Position as a percentage of the cached length: 100000 ms of 250000 ms gives 40.
        seekBarProgress!!.progress = ((mp.currentPosition.toFloat() / mediaFileLengthInMilliseconds.toFloat()) * 100).toInt()
        // The updater reschedules only while playing, so the loop ends on pause or at the end of
        // the track. The play button restarts it.
        if (mp.isPlaying) {
            val notification = Runnable { primarySeekBarProgressUpdater() }
            handler.postDelayed(notification, 1000)
        }
    }

    // Positions are durations, so they are formatted in UTC, whatever the device's time zone.
    private fun utc(ms: Int) = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = ms.toLong() }

    private fun showMediaContainer(isShown: Boolean) {
        /** Shows/Hides layout with media controllers  */
        TransitionManager.beginDelayedTransition(this.findViewById<ViewGroup>(R.id.container))
        // The delayed transition animates the bar appearing or collapsing inside the container.
        findViewById<View>(R.id.mediaController).visibility = if (isShown) View.VISIBLE else View.GONE
    }

    private fun setDoubleSpeedButton() {
        val doubleSpeedButton = findViewById<ToggleButton>(R.id.doubleSpeedButton)
        // The speed is set on the shared player whether or not audio is loaded. 2.0 doubles the
        // rate and 1.0 restores normal speed.
        doubleSpeedButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mp.playbackParams = PlaybackParams().setSpeed(2.0f)
            } else {
                mp.playbackParams = PlaybackParams().setSpeed(1.0f)
            }
        }
    }
}
