/*
 * Asks a camera app for a picture and shows the returned bitmap with the classifier's three best
 * labels. SearchActivity reuses the display step through showRecognitions, which needs a layout
 * holding R.id.image and R.id.result to be set already.
 */
package org.tensorflow.lite.examples.classification

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.moneydetector.currencydetector.exchangerate.currencyconverter.R

class ClassifierActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_classifier)
        // Only the first creation launches the camera, so a recreate doesn't open it twice.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without an output Uri, ACTION_IMAGE_CAPTURE returns a small bitmap in the "data" extra;
        // a cancel or a missing bitmap closes the screen.
        val bitmap = data?.extras?.get("data") as? Bitmap
        if (resultCode != RESULT_OK || bitmap == null) {
            finish()
            return
        }
        showRecognitions(this, bitmap)
    }

    companion object {
        private const val CAPTURE = 1

        fun showRecognitions(activity: Activity, bitmap: Bitmap): List<Classifier.Recognition> {
            val recognitions = Classifier(activity.assets).recognizeImage(bitmap)
            activity.findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
            activity.findViewById<TextView>(R.id.result).text = recognitions.joinToString("\n")
            return recognitions
        }
    }
}
