/*
 * Shows a USD-based rate table from a string-array resource in one of two modes picked by the
 * "Sender" extra: "exchange_rate" hides the converter and lists every entry, while any other
 * value, or none, hides the list and converts between two spinner choices. Both modes split the
 * same "CODE rate" strings once, and the converter looks rates up by spinner position, so spinner
 * order is resource order.
 */
package com.example.money.detector.converter

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.moneydetector.currencydetector.exchangerate.currencyconverter.R

class CurrencyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_currency)
        // Units per 1 USD, as "CODE rate".
        val rates = resources.getStringArray(R.array.rates).map { it.split(" ") }
        val list = findViewById<ListView>(R.id.rates)
        if (intent.getStringExtra("Sender") == "exchange_rate") {
            findViewById<View>(R.id.converter).visibility = View.GONE
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rates.map { "1 USD = ${it[1]} ${it[0]}" })
            return
        }
        list.visibility = View.GONE
        val from = findViewById<Spinner>(R.id.from)
        val to = findViewById<Spinner>(R.id.to)
        from.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, rates.map { it[0] })
        to.adapter = from.adapter
        findViewById<View>(R.id.convert).setOnClickListener {
            val amount = findViewById<EditText>(R.id.amount).text.toString().toDoubleOrNull()
            if (amount == null) {
                Toast.makeText(this, "Please enter an amount", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Divides by the source rate to reach USD, then multiplies by the target rate: 100 USD
            // to EUR is 100 / 1 × 0.93414 = 93.414, shown as 93.41.
            val result = amount / rates[from.selectedItemPosition][1].toDouble() * rates[to.selectedItemPosition][1].toDouble()
            findViewById<TextView>(R.id.result).text = "%.2f %s = %.2f %s".format(amount, from.selectedItem, result, to.selectedItem)
        }
    }
}
