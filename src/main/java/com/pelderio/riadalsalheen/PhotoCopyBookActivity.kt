/*
 * Opens the PDF book bundled in the assets and resumes at the page viewed last. Every page change
 * is saved through SharedPrefManager, so the next launch returns to that page.
 */
package com.pelderio.riadalsalheen

import android.os.Bundle
import android.view.WindowManager

import androidx.preference.PreferenceManager

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle

open class PhotoCopyBookActivity : BaseActivity() {


    var pdfView: PDFView? = null
    private lateinit var sharedPrefManager: SharedPrefManager
    var lastPage = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_copy)
        sharedPrefManager =
            SharedPrefManager(PreferenceManager.getDefaultSharedPreferences(this))
        // If the read fails, for example because a value of another type is stored under the key,
        // lastPage stays 0 and the book opens at the first page.
        try {
            lastPage = sharedPrefManager.lastPage
        } catch (e: Exception) {
            e.printStackTrace()
        }

        pdfView = findViewById(R.id.pdfView)
        // book.pdf must exist in the app assets. Opening starts at the stored page, and each page
        // change is stored for the next opening.
        pdfView!!.fromAsset("book.pdf")
            .enableSwipe(true)
            .enableDoubletap(true)
            .defaultPage(lastPage)
            .onPageChange { page, _ -> sharedPrefManager.lastPage = page }
            .scrollHandle(DefaultScrollHandle(this))
            .load()
        // Keeps the screen awake while the book is read.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }
}
