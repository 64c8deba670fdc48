/*
 * Lists past searches from the tab-separated file SearchActivity appends to, newest first, each as
 * a localised date-time and the best label. Tapping a row reopens SearchActivity on that row's
 * stored Uri.
 */
package com.example.money.detector.search.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.moneydetector.currencydetector.exchangerate.currencyconverter.R
import java.io.File
import java.text.DateFormat
import java.util.Date

class SearchHistory : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_history)
    }

    /**
     * Reloads on each resume, so searches made meanwhile appear on return.
     */
    override fun onResume() {
        super.onResume()
        val file = File(filesDir, SearchActivity.HISTORY)
        // No file means no rows and the empty view shows; reversing puts the newest line at
        // position 0, which the click listener indexes too.
        val searches = (if (file.exists()) file.readLines() else emptyList()).map { it.split("\t") }.reversed()
        val list = findViewById<ListView>(R.id.list)
        list.emptyView = findViewById(R.id.empty)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, searches.map {
            DateFormat.getDateTimeInstance().format(Date(it[0].toLong())) + "  " + it[2]
        })
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, SearchActivity::class.java).putExtra("imageSearch", Uri.parse(searches[position][1])))
        }
    }
}
