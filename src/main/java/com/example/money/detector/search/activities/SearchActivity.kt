/*
 * Decodes the image whose Uri arrives in the "imageSearch" extra, shows it with its ranked note
 * labels through ClassifierActivity.showRecognitions, and appends the best label to the history
 * file that SearchHistory lists. A null Uri, a stream that can't be opened and data that doesn't
 * decode all end in the same toast and finish, before any layout is set or any line written.
 */
package com.example.money.detector.search.activities

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.moneydetector.currencydetector.exchangerate.currencyconverter.R
import org.tensorflow.lite.examples.classification.ClassifierActivity
import java.io.File

class SearchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.getParcelableExtra<Uri>("imageSearch")
        val bitmap = try {
            uri?.let { contentResolver.openInputStream(it)?.use(BitmapFactory::decodeStream) }
        } catch (e: Exception) {
            null
        }
        if (bitmap == null) {
            Toast.makeText(this, "The image can't be read", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        setContentView(R.layout.activity_classifier)
        val best = ClassifierActivity.showRecognitions(this, bitmap)[0]
        // Skips logging on a recreate, so rotating doesn't add a duplicate line.
        if (savedInstanceState == null) {
            File(filesDir, HISTORY).appendText("${System.currentTimeMillis()}\t$uri\t${best.title}\n")
        }
    }

    companion object {
        // One line a search: its time, Uri and best label, tab-separated.
        const val HISTORY = "search_history.txt"
    }
}
