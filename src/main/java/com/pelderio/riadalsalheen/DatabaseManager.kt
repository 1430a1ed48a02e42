/*
 * Holds one process-wide database and its track DAO behind suspend wrappers for inserting, title
 * searching, emptiness checks and listing tracks. init must run before any other call because the
 * DAO is lateinit, and App.onCreate does this at startup.
 */
package com.pelderio.riadalsalheen

import android.app.Application
import androidx.room.Room
import com.pelderio.riadalsalheen.data.AppDatabase
import com.pelderio.riadalsalheen.data.TrackDao
import com.pelderio.riadalsalheen.data.network.Track

class DatabaseManager {
    companion object {
        private lateinit var dbDao: TrackDao
        private var db: AppDatabase? = null
        fun init(applicationContext: Application) {
            // Repeat calls return early, so only one database instance is built.
            if (db != null) return
            db = Room.databaseBuilder(
                applicationContext,
                AppDatabase::class.java, "database-name"
            ).build()
            dbDao = db!!.trackDao()

        }

        suspend fun addAllTracks(tracks: List<Track>){
            dbDao.insertAll(tracks)
        }

        suspend fun search(title: String) : List<Track> {
            return dbDao.findByTitle(title)
        }

        suspend fun isTracksEmpty(): Boolean {
            return dbDao.count() == 0
        }

        suspend fun getAllTracks(): MutableList<Track> {
            return dbDao.getAll().toMutableList()
        }
    }
}
