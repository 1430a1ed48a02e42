package com.pelderio.riadalsalheen.data.network

// The root object of assets/json.txt.
class Container(val tracks: List<Track>? = null)
