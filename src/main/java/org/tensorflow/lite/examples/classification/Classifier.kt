/*
 * Reduces a bitmap to its mean red, green and blue and ranks the notes listed in assets by
 * straight-line RGB distance to each note's reference colour. The asset is parsed once per
 * Classifier instance.
 */
package org.tensorflow.lite.examples.classification

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.roundToInt
import kotlin.math.sqrt

/** Identifies a banknote by its mean colour against the reference colours in assets/notes.txt. */
class Classifier(assets: AssetManager) {

    class Recognition(val title: String, val confidence: Float) {
        override fun toString() = "$title: ${(confidence * 100).roundToInt()}%"
    }

    /**
     * Each line is label,colour; a line without a comma throws on destructuring, and a colour that
     * Color.parseColor rejects throws too.
     */
    private val notes = assets.open("notes.txt").bufferedReader().readLines().map {
        val (label, colour) = it.split(",")
        label to Color.parseColor(colour)
    }

    /** The three closest notes, best first; confidence falls from 1 to 0 with the colour distance. */
    fun recognizeImage(bitmap: Bitmap): List<Recognition> {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val red = pixels.sumOf { Color.red(it) } / pixels.size
        val green = pixels.sumOf { Color.green(it) } / pixels.size
        val blue = pixels.sumOf { Color.blue(it) } / pixels.size
        return notes.map { (label, colour) ->
            val dr = red - Color.red(colour)
            val dg = green - Color.green(colour)
            val db = blue - Color.blue(colour)
            // MAX_DISTANCE is sqrt(3 × 255²) ≈ 441.7, the black-to-white distance, so an exact
            // match scores 1 and a distance of 57 scores 1 − 57/441.7 ≈ 0.87.
            Recognition(label, 1 - sqrt((dr * dr + dg * dg + db * db).toFloat()) / MAX_DISTANCE)
        }.sortedByDescending { it.confidence }.take(3)
    }

    private companion object {
        val MAX_DISTANCE = sqrt(3f * 255 * 255)
    }
}
