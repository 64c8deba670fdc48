/*
 * Robolectric tests of the camera flow and the colour ranking, using 10x10 bitmaps whose mean
 * colour is set to land near a known note.
 */
package org.tensorflow.lite.examples.classification

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import android.widget.TextView
import com.moneydetector.currencydetector.exchangerate.currencyconverter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClassifierActivityTest {

    /** A 10x10 picture of [colour] with its top [rows] rows in [top]. */
    private fun picture(colour: Int, top: Int = colour, rows: Int = 1) = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).apply {
        eraseColor(colour)
        // Each row is 10 of the 100 pixels: with rows = 5, black and white average to 12750 / 100
        // = 127 per channel.
        for (x in 0 until 10) for (y in 0 until rows) setPixel(x, y, top)
    }

    private fun capture(resultCode: Int, picture: Bitmap?): ClassifierActivity {
        val activity = Robolectric.buildActivity(ClassifierActivity::class.java).setup().get()
        // onCreate has already asked for the camera, so its intent is waiting to be answered.
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        shadowOf(activity).receiveResult(camera, resultCode, Intent().putExtra("data", picture))
        return activity
    }

    private fun ClassifierActivity.result() = findViewById<TextView>(R.id.result).text.toString()

    @Test
    fun cameraPictureIsIdentifiedAndACancelledCaptureCloses() {
        // One white row lifts the mean to (214, 61, 61): red is (90 × 210 + 10 × 255) / 100 = 214
        // after integer division, still nearest 10 Euro.
        assertTrue(capture(RESULT_OK, picture(Color.rgb(210, 40, 40), Color.WHITE)).result().startsWith("10 Euro: "))
        assertTrue(capture(RESULT_CANCELED, null).isFinishing)
    }

    @Test
    fun classifierRanksTheThreeNearestNotesByTheMeanColour() {
        val classifier = Classifier(RuntimeEnvironment.getApplication().assets)
        val orange = classifier.recognizeImage(picture(Color.parseColor("#E67E22")))
        // 100% means a confidence of at least 0.995, so orange lies within about 2 units of 50
        // Euro's colour; 87% puts 200 Euro about 57 away.
        assertEquals(listOf("50 Euro: 100%", "200 Euro: 87%", "10 Euro: 82%"), orange.map { it.toString() })
        // Half black, half white: the mean is grey, which no pixel is.
        assertEquals("5 Euro", classifier.recognizeImage(picture(Color.BLACK, Color.WHITE, 5))[0].title)
    }
}
