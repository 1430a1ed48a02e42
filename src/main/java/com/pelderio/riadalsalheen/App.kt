/*
 * Opens the shared database as the application process starts, before any activity runs.
 */
package com.pelderio.riadalsalheen

import android.app.Application

class App: Application() {
    override fun onCreate() {
        super.onCreate()
        DatabaseManager.init(this)
    }
}
