package com.pelderio.riadalsalheen

import android.app.Activity
import android.content.Intent
import android.os.Looper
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
