/*
 * Wraps a SharedPreferences instance with typed properties for the last PDF page and the
 * night-mode setting. Each read and write goes straight to the preferences, with apply writing in
 * the background. Any access throws while the wrapped preferences are null.
 */
package com.pelderio.riadalsalheen

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate

class SharedPrefManager(_sharedPreferences: SharedPreferences?) {
    private val LAST_PAGE = "last_page"
    val DATA = "data"
    val MODE = "mode"
    private var _sharedPreferences: SharedPreferences? = _sharedPreferences

    /**
     * Defaults to page 0 when nothing has been stored.
     */
    var lastPage: Int
        get() = _sharedPreferences!!.getInt(LAST_PAGE, 0)
        set(value) {
            _sharedPreferences!!.edit().putInt(LAST_PAGE, value).apply()
        }
    /**
     * Defaults to night mode when no mode was stored.
     */
    var mode : Int
    get() = _sharedPreferences!!.getInt(MODE, AppCompatDelegate.MODE_NIGHT_YES)
        set(value) {
            _sharedPreferences!!.edit().putInt(MODE, value).apply()
        }

    var sharedPreferences: SharedPreferences?
        get() {
            return _sharedPreferences

        }
        set(value) {
            // Swaps the store that lastPage and mode read and write from then on.
            _sharedPreferences = value

        }


}
