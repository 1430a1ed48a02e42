/*
 * Binds a list of Track items to rows that show each title, with one shared click listener for
 * every row. Each row view carries its track's soundUrl as its tag, so the listener can tell which
 * track was tapped.
 */
package com.pelderio.riadalsalheen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelderio.riadalsalheen.data.network.Track

class ListAdapter(
    private val trackList: List<Track>,
    private var onClickListener: View.OnClickListener
) : RecyclerView.Adapter<ListAdapter.TrackViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TrackViewHolder {
        val layoutView: View =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.row_view, viewGroup, false)
        return TrackViewHolder(layoutView)
    }

    override fun onBindViewHolder(
        trackViewHolder: TrackViewHolder,
        position: Int,
    ) {
        val track: Track = trackList[position]
        trackViewHolder.name.text = track.title
        // Holders are recycled, so the tag is set again on every bind to match the row's current
        // track.
        trackViewHolder.itemView.tag = track.soundUrl
        trackViewHolder.itemView.setOnClickListener(onClickListener)

    }

    override fun getItemCount(): Int {
        return trackList.size
    }

    class TrackViewHolder(v: View) :
        RecyclerView.ViewHolder(v) {
        var name: TextView = v.findViewById(R.id.name)

    }
}
