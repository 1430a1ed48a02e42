/*
 * Shows a splash animation tinted with the theme's primary color, applies the saved night mode,
 * and on first run fills the track database from a bundled JSON asset. A flow collected once the
 * activity is started emits a single value after a 1.2 second delay. Its collector then opens
 * BookActivity.
 */
package com.pelderio.riadalsalheen

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.google.gson.Gson
import com.pelderio.riadalsalheen.Utils.Companion.toSearchFormat
import com.pelderio.riadalsalheen.data.network.Container
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val lottie = findViewById<LottieAnimationView>(R.id.animationView)
        // The "**" key path matches every layer, so the whole animation is drawn in colorPrimary
        // resolved from the current theme.
        lottie.addValueCallback(
            KeyPath("**"), LottieProperty.COLOR_FILTER
        ) {
            val value = TypedValue()
            theme.resolveAttribute(android.R.attr.colorPrimary, value, true)
            return@addValueCallback PorterDuffColorFilter(value.data, PorterDuff.Mode.SRC_ATOP)
        }

        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        AppCompatDelegate.setDefaultNightMode(SharedPrefManager(pref).mode)

        lifecycleScope.launchWhenStarted {
            flow<String> {
                if (DatabaseManager.isTracksEmpty()) {
                    val inputStream = assets.open("json.txt")
                    val size = inputStream.available()
                    val buffer = ByteArray(size)
                    inputStream.read(buffer)
                    inputStream.close()
                    val json = String(buffer, charset("UTF-8"))
                    Log.d("xxxx", "tracks is empty")
                    val container = Gson().fromJson(json, Container::class.java)!!
                    // searchTitle holds the title with punctuation stripped and alef variants
                    // unified, so searches match the stored form.
                    val tracks = container.tracks!!.map { t ->
                        t.searchTitle = t.title.toSearchFormat()
                        t
                    }
                    DatabaseManager.addAllTracks(tracks)
                    // Both branches wait the same 1.2 seconds, so the splash stays visible for at
                    // least that long before navigating.
                    delay(1200)
                    emit("")
                } else {
                    // With tracks already stored there is nothing to load, so the animation plays
                    // only once.
                    lottie.repeatCount = 0
                    delay(1200)
                    emit("")
                    Log.d("xxxx", "tracks is not empty")
                }
            }.collect {
                Log.d("xxxx", "tracks collected")
                startActivity(Intent(this@SplashActivity, BookActivity::class.java))
                // Finishing removes the splash from the back stack, so Back does not return to it.
                finish()
            }
        }
    }

}
