/*
 * Room DAO for the Track table offering a bulk insert, a substring search on the stored
 * searchTitle, a row count and a full read, all as suspend functions to be called from coroutines.
 */
package com.pelderio.riadalsalheen.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.pelderio.riadalsalheen.data.network.Track

@Dao
interface TrackDao {
    @Insert
    suspend fun insertAll(tracks: List<Track>)

    // Tracks whose normalized title contains the given normalized text.
    @Query("SELECT * FROM Track WHERE searchTitle LIKE '%' || :title || '%'")
    suspend fun findByTitle(title: String): List<Track>

    @Query("SELECT COUNT(*) FROM Track")
    suspend fun count(): Int

    @Query("SELECT * FROM Track")
    suspend fun getAll(): List<Track>
}
