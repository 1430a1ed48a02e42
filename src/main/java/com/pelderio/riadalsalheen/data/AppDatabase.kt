/*
 * Room database at schema version 1 with the Track table as its single entity, reached through its
 * DAO.
 */
package com.pelderio.riadalsalheen.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.pelderio.riadalsalheen.data.network.Track

@Database(entities = [Track::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun trackDao(): TrackDao
}
