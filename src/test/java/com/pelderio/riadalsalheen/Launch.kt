package com.pelderio.riadalsalheen

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Room runs on real threads and the splash waits on the main looper: advance both until done.
fun pumpUntil(done: () -> Boolean) {
    repeat(200) {
        if (done()) return
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    throw AssertionError("timed out")
}

// Launches the launcher activity and follows the app to the screen it opens next.
fun launchSplash(): Intent {
    Robolectric.buildActivity(SplashActivity::class.java).setup()
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var next: Intent? = null
    pumpUntil { next = app.nextStartedActivity; next != null }
    return next!!
}

fun <T : Activity> start(intent: Intent, type: Class<T>): T =
    Robolectric.buildActivity(type, intent).setup().get()

// Lays the list out as a screen would and returns its rows.
fun rows(rv: RecyclerView): List<View> {
    val spec = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
    rv.measure(spec(1080), spec(1920))
    rv.layout(0, 0, 1080, 1920)
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}
