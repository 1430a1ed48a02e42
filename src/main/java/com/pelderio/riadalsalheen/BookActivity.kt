/*
 * Shows every stored track title in a scrolling list and lets the user filter it from a toolbar
 * search view. The mutable `list` field is the single source of rows: the adapter reads it on
 * every bind, and the search, close, open and reload paths replace it wholesale, each followed by
 * notifyDataSetChanged. Tapping a row serializes that track to JSON and opens DetailsActivity with
 * a shared-element transition on the title. All database reads block the UI thread through
 * runBlocking until the query returns.
 */
package com.pelderio.riadalsalheen

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelderio.riadalsalheen.Utils.Companion.toSearchFormat
import com.pelderio.riadalsalheen.data.network.Track
import kotlinx.coroutines.runBlocking

class BookActivity : BaseActivity() {
    /**
     * Reassigned by search handlers, so the adapter must read rows through this field rather than
     * keep its own reference.
     */
    lateinit var list: MutableList<Track>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book)

        // Must be filled before the adapter is attached, since getItemCount reads this lateinit
        // field.
        list = getList()
        handleOnBackPressed()
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.copyBook -> {
                    startActivity(Intent(this, PhotoCopyBookActivity::class.java))
                    true
                }
                R.id.about -> {
                    val builder = AlertDialog.Builder(this).setMessage(
                        "تطوير سامر الحداد" +
                                "\n" + "للاقتراحات التواصل على" + "\n" + "contact@mail.example" + "\n" + "twitter: _sample_handle_" + "\n" + "لاتنسونا من صالح دعائكم"
                    )
                    val dialog: AlertDialog = builder.create()
                    dialog.show()
                    true
                }
                R.id.mode -> {
                    // Only an explicit night setting flips to day; any other mode, such as
                    // following the system, switches to night.
                    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    }
                    SharedPrefManager(PreferenceManager.getDefaultSharedPreferences(this)).mode =
                        AppCompatDelegate.getDefaultNightMode()
                    true
                }
                else -> false
            }
        }

        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                // Passing the RecyclerView as parent with attachToRoot false gives the row correct
                // layout params without adding it twice.
                val view = layoutInflater.inflate(R.layout.row_view1, rv, false)
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val view = holder.itemView
                // Example: a title " A\nB " displays as "AB", keeping each row on one line.
                view.findViewById<TextView>(R.id.title).text =
                    list[position].title.trim().replace("\n", "")
                view.setOnClickListener {
                    // The title view is the shared element under the transition name "mtn", so
                    // DetailsActivity can animate it into place.
                    val options = ActivityOptions.makeSceneTransitionAnimation(
                        this@BookActivity,
                        it.findViewById(R.id.title), "mtn"
                    )
                    startActivity(
                        Intent(this@BookActivity, DetailsActivity::class.java)
                            .putExtra(DetailsActivity.EXTRA_SELECTED_ITEM, Gson().toJson(list[position])),
                        options.toBundle()
                    )
                }
            }

            override fun getItemCount(): Int {
                return list.size
            }

        }

        findViewById<Toolbar>(R.id.toolbar).menu?.findItem(R.id.search)?.also {
            val view = it.actionView as SearchView
            // Without this, the expanded search view stays narrow instead of filling the toolbar.
            view.setMaxWidth(Integer.MAX_VALUE)
            view.queryHint = "بحث"
            view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    Log.d("xxxx", "onQueryTextSubmit")
                    // Filtering happens on each keystroke, so submit is left to SearchView's
                    // default handling.
                    return false
                }

                override fun onQueryTextChange(text: String): Boolean {
                    // Text changes while the view is collapsed do not touch the list.
                    if (view.isIconified) return false
                    runBlocking {
                        // The query is normalized with toSearchFormat before matching, and the UI
                        // waits for the result.
                        list = DatabaseManager.search(text.toSearchFormat()).toMutableList()
                    }
                    findViewById<RecyclerView>(R.id.rv).adapter?.notifyDataSetChanged()
                    return true
                }
            })
            // Closing restores the full track list; returning false lets SearchView collapse
            // itself as usual.
            view.setOnCloseListener {
                list = getList()
                findViewById<RecyclerView>(R.id.rv).adapter?.notifyDataSetChanged()
                return@setOnCloseListener false
            }

            view.setOnSearchClickListener {
                // Opening search empties the list, so no rows show until the user types.
                list = ArrayList()
                findViewById<RecyclerView>(R.id.rv).adapter?.notifyDataSetChanged()
            }
        }

    }

    // Back clears the search query first, then closes the search view, then finishes the activity
    private fun handleOnBackPressed() {
        // This callback takes every back press, so the activity must call finish() itself once
        // there is nothing left to undo.
        onBackPressedDispatcher.addCallback {
            val item: MenuItem =
                findViewById<Toolbar>(R.id.toolbar).menu?.findItem(R.id.search)!!
            val view = item.actionView as SearchView
            val query = view.query
            if (query.isNotEmpty()) {
                view.setQuery("", false)
            } else {
                if (!view.isIconified) {
                    // Going through the close button uses SearchView's own close handling, which
                    // calls the close listener that reloads every track.
                    view.findViewById<View>(R.id.search_close_btn).callOnClick()
                } else {
                    finish()
                }
            }

        }
    }


    /**
     * Renamed on the JVM to getAllTracks; it blocks until the database returns all rows.
     */
    @JvmName("getAllTracks")
    private fun getList(): MutableList<Track> {
        return runBlocking {
            DatabaseManager.getAllTracks()
        }
    }
}
