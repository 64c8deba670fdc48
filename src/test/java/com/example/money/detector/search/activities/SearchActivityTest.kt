/*
 * Robolectric tests of SearchActivity and SearchHistory together. They write flat-colour PNGs,
 * search on their Uris, and check the shown label, the history rows and what a tapped row reopens.
 * Both searches in a test append to the same history file, so the one made first is listed last.
 */
package com.example.money.detector.search.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.moneydetector.currencydetector.exchangerate.currencyconverter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.OutputStream

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A single colour makes the classifier's mean exactly that colour, and PNG keeps it lossless.
     */
    private fun writePicture(colour: Int, out: OutputStream) = out.use {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    private fun search(uri: Uri?): Activity {
        val intent = Intent(app, SearchActivity::class.java).putExtra("imageSearch", uri)
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    private fun result(uri: Uri) = search(uri).findViewById<TextView>(R.id.result).text.toString()

    private fun history() = Robolectric.buildActivity(SearchHistory::class.java).setup().get().findViewById<ListView>(R.id.list)

    @Test
    fun galleryAndCameraPicturesAreIdentifiedListedNewestFirstAndSearchedAgain() {
        val gallery = File(app.cacheDir, "green.png")
        writePicture(Color.rgb(50, 160, 70), gallery.outputStream())
        assertTrue(result(Uri.fromFile(gallery)).startsWith("100 Euro: "))

        val photoFile = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo.jpg")
        // A content Uri on the same provider authority as main's camera flow, read back through
        // contentResolver.
        val photo = FileProvider.getUriForFile(app, "com.imagesearch.assistant.textvoicesearch.provider", photoFile)
        writePicture(Color.rgb(40, 100, 190), app.contentResolver.openOutputStream(photo)!!)
        assertTrue(result(photo).startsWith("20 Euro: "))

        val list = history()
        // Rows read date-time, two spaces, then the label, with the newest search first.
        assertEquals(listOf("20 Euro", "100 Euro"), (0..1).map { (list.adapter.getItem(it) as String).substringAfter("  ") })
        // A null view still reaches the item click listener with position 0.
        list.performItemClick(null, 0, 0)
        // The history screen starts the search, so its own shadow holds the intent.
        assertEquals(photo, shadowOf(list.context as Activity).nextStartedActivity.getParcelableExtra<Uri>("imageSearch"))
    }

    @Test
    fun anImageThatCannotBeReadClosesWithAMessageAndIsNotRecorded() {
        // A never-written file fails to open and a null Uri is never opened, and both get the same
        // toast.
        for (uri in listOf(Uri.fromFile(File(app.cacheDir, "missing.png")), null)) {
            assertTrue(search(uri).isFinishing)
            assertEquals("The image can't be read", ShadowToast.getTextOfLatestToast())
        }
        val list = history()
        // Neither failure appended a line, so the list is empty.
        assertEquals(0, list.adapter.count)
        assertEquals(View.VISIBLE, list.emptyView.visibility)
        assertEquals("No search yet", (list.emptyView as TextView).text)
    }
}
