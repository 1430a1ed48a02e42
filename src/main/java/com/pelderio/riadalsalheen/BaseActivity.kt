/*
 * Common activity base whose resume hook only defers to the platform implementation.
 */
package com.pelderio.riadalsalheen

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity: AppCompatActivity() {

    override fun onResume() {
        super.onResume()
    }
}
