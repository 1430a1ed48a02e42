/*
 * Tests ListAdapter on its own, without an activity. It creates and binds one holder per track
 * directly. It then checks each row's title and that the one click lambda receives the row view
 * tagged with that track's soundUrl.
 */
package com.pelderio.riadalsalheen

import android.widget.FrameLayout
import com.pelderio.riadalsalheen.data.network.Track
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ListAdapterTest {
    @Test
    fun bindsEachTitleTagsItsSoundUrlAndSharesTheOneListener() {
        val tracks = listOf(Track(title = "الأول", soundUrl = "u1"), Track(title = "الثاني", soundUrl = "u2"))
        val clicked = mutableListOf<Any?>()
        // The lambda is handed the clicked view, so the collected tags show which row fired.
        val adapter = ListAdapter(tracks) { clicked.add(it.tag) }
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        assertEquals(2, adapter.itemCount)
        for (i in tracks.indices) {
            val holder = adapter.onCreateViewHolder(parent, 0)
            adapter.onBindViewHolder(holder, i)
            assertEquals(tracks[i].title, holder.name.text.toString())
            holder.itemView.performClick()
        }
        // Clicks arrive in binding order, one tag for each bound row.
        assertEquals(listOf("u1", "u2"), clicked)
    }
}
