/*
 * Robolectric tests of both CurrencyActivity modes, opened through the "Sender" extra and checked
 * against the rate resource.
 */
package com.example.money.detector.converter

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.moneydetector.currencydetector.exchangerate.currencyconverter.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CurrencyActivityTest {

    private fun open(sender: String): CurrencyActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CurrencyActivity::class.java).putExtra("Sender", sender)
        return Robolectric.buildActivity(CurrencyActivity::class.java, intent).setup().get()
    }

    /**
     * Fills the amount, picks both spinner positions and clicks convert, then returns whatever the
     * result view shows.
     */
    private fun CurrencyActivity.convert(amount: String, from: Int, to: Int): String {
        findViewById<EditText>(R.id.amount).setText(amount)
        findViewById<Spinner>(R.id.from).setSelection(from)
        findViewById<Spinner>(R.id.to).setSelection(to)
        findViewById<View>(R.id.convert).performClick()
        return findViewById<TextView>(R.id.result).text.toString()
    }

    @Test
    fun converterConvertsByTheTableOrAsksForAnAmount() {
        val converter = open("convertor")
        assertEquals(View.GONE, converter.findViewById<View>(R.id.rates).visibility)
        // An empty amount parses to null, so the result stays empty and the toast asks for one.
        assertEquals("", converter.convert("", 0, 1))
        assertEquals("Please enter an amount", ShadowToast.getTextOfLatestToast())
        // Position 0 is USD at rate 1, so the amount is just scaled by the EUR rate.
        assertEquals("100.00 USD = 93.41 EUR", converter.convert("100", 0, 1))
        assertEquals("50.00 GBP = 10157.59 JPY", converter.convert("50", 2, 3))
    }

    @Test
    fun exchangeRatesListEveryCurrencyAgainstTheDollar() {
        val rates = open("exchange_rate")
        assertEquals(View.GONE, rates.findViewById<View>(R.id.converter).visibility)
        val list = rates.findViewById<ListView>(R.id.rates)
        // One row per resource entry.
        assertEquals(9, list.adapter.count)
        // The list prints the rate as the resource spells it, unrounded, unlike the converter's
        // two decimals.
        assertEquals("1 USD = 0.93414 EUR", list.adapter.getItem(1))
    }
}
