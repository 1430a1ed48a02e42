package com.pelderio.riadalsalheen.data.network

import androidx.room.Entity
import androidx.room.PrimaryKey

// Read by Gson from assets/json.txt and stored by Room.
@Entity
class Track(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var title: String = "",
    var mtn: String? = null,
    var shr7: String? = null,
    var soundUrl: String? = null,
    var searchTitle: String? = null
)
