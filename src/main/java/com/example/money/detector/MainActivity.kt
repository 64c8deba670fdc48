/*
 * Serves as the home screen: at creation it asks for storage and then camera permission, loads an
 * interstitial and a native ad when a network is available, and binds each tile to a handler that
 * opens another screen. Image search goes through a Camera/Gallery dialog. The camera path writes
 * to a temp file exposed as a FileProvider URI held in photoUri, which is saved and restored
 * across recreation. onActivityResult forwards the image URI to SearchActivity under the
 * "imageSearch" extra, or opens a web image search for a voice result. The money checker is gated
 * on the interstitialAd field: when an ad has loaded it is shown first, and ClassifierActivity
 * opens after it closes.
 */
package com.example.money.detector

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.speech.RecognizerIntent
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import ads.AdError
import ads.AdRequest
import ads.FullScreenContentCallback
import ads.LoadAdError

import analytics.AnalyticsHelper

import browser.BrowserUtils

import com.example.money.detector.converter.CurrencyActivity
import com.example.money.detector.search.activities.SearchActivity
import com.example.money.detector.search.activities.SearchHistory
import com.moneydetector.currencydetector.exchangerate.currencyconverter.R

import connectivity.NetworkUtility

import interstitial.InterstitialAd
import interstitial.InterstitialAdLoadCallback

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

import nativead.NativeAdLoader

import org.tensorflow.lite.examples.classification.ClassifierActivity

class MainActivity : AppCompatActivity() {

    /**
     * Set by createImageFile to the absolute path of the newest temp image; this class only writes
     * it.
     */
    private var currentPhotoPath: String? = null
    private var photoFile: File? = null
    /**
     * Content URI handed to the camera as EXTRA_OUTPUT. It is saved in onSaveInstanceState and
     * restored in onCreate, because the activity may be recreated while the camera app is in
     * front, and onActivityResult still needs it.
     */
    private var photoUri: Uri? = null
    private var pickedImageUri: Uri? = null
    private var analyticsHelper: AnalyticsHelper? = null
    private var nativeAdLoader: NativeAdLoader? = null
    private var nativeAdContainer: FrameLayout? = null
    /**
     * Set by the load callback and cleared when loading fails or when a shown ad is dismissed or
     * fails to show; openMoneyChecker reads it to decide whether an ad comes before the
     * classifier.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Request codes that onActivityResult uses to tell the three kinds of result apart.
     */
    private val IMAGE_CAPTURE_RESULT = 1
    private val CHOOSE_IMAGE_RESULT = 2
    private val VOICE_RECOGNITION_REQUEST_CODE = 3

    /**
     * Both storage permissions are checked and requested together in onCreate.
     */
    private var PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private val REQ_CODE_CAMERA = 1
    private val REQ_CODE_STORAGE = 100
    private val REQ_CODE_RATIONALE = 100

    /**
     * Runtime permissions exist only from API 23, so older devices skip this. The toast appears
     * only when the system reports that a rationale should be shown, and the request is made
     * either way.
     */
    private fun requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Toast.makeText(
                    this,
                    "Camera permission is required for this demo",
                    Toast.LENGTH_LONG
                ).show()
            }
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQ_CODE_CAMERA)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null on a first launch; the safe call covers a null bundle, and a missing key also
        // yields null.
        photoUri = savedInstanceState?.getParcelable("photoUri")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status-bar icons, so they stay visible on the colorPrimary bar set below; the
            // flag exists only from API 23.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        // Camera permission is requested only when storage is already granted, so a first launch
        // shows just the storage request; camera is asked on a later launch or when Camera is
        // picked in the dialog.
        if (!hasPermissions(this, *PERMISSIONS)) {
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS,
                1
            )
        } else {
            if (!hasCameraPermission()) {
                requestCameraPermission()
            }

        }
        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_main)
        analyticsHelper = AnalyticsHelper(this)
        nativeAdContainer = this.findViewById(R.id.f2placeholder1)

        // Ads load only with a network. nextInt(4) yields a value from 0 to 3, passed as which.
        if (NetworkUtility.isNetworkAvailable(this)) {
            loadInterstitialAd(Random().nextInt(4))
            nativeAdLoader = NativeAdLoader()
            nativeAdLoader?.loadNativeAd(
                this,
                R.layout.native_small,
                nativeAdContainer,
                this.resources.getString(R.string.admob_native_id_splash),
                "large"
            )

        }

        // Each handler receives this activity and the tapped view.
        val checkmoney = findViewById<View>(R.id.checkmoney)
        checkmoney.setOnClickListener { openMoneyChecker(this, it) }

        val imgSearch = findViewById<View>(R.id.imgSearch)
        imgSearch.setOnClickListener { onImageSearchClick(this, it) }

        val history = findViewById<View>(R.id.history)
        history.setOnClickListener { openHistory(this, it) }

        val converter = findViewById<View>(R.id.content_currency)
        converter.setOnClickListener { openConverter(this, it) }

        val currencyList = findViewById<View>(R.id.currency_list)
        currencyList.setOnClickListener { openExchangeRates(this, it) }

        val share = findViewById<View>(R.id.share)
        share.setOnClickListener { shareApp(this, it) }

        val rateus = findViewById<View>(R.id.rateus)
        rateus.setOnClickListener { rateApp(this, it) }
    }

    /**
     * A null context counts as granted. The loop returns false at the first permission not
     * granted, and an empty list returns true.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context == null) {
            return true
        }

        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        return true
    }

    private val TAG = "MainActivity"
    private val WRITE_REQUEST_CODE = 122
    private val CAMERA_PERMISSION = Manifest.permission.CAMERA

    private fun hasCameraPermission(): Boolean {
        // Below API 23 permissions are granted at install, so the check is skipped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    @SuppressLint("ResourceType")
    fun showImageSourceDialog() {

        val mDialog = Dialog(this)
        // A transparent window background lets the layout's own shape show. The dialog is not
        // cancelable, so only a list choice or the cancel button closes it.
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setCancelable(false)
        mDialog.setContentView(R.layout.camera_dialog)
        val listView = mDialog.findViewById<ListView>(R.id.listview)
        val buttonCancel = mDialog.findViewById<Button>(R.id.cancel)
        listView.setPadding(25, 25, 25, 25)

        // The order of these labels must match the positions handled below: 0 is Camera, 1 is
        // Gallery.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, arrayOf("Camera", "Gallery"))

        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            mDialog.dismiss()

            // Exceptions from starting the camera or the picker are printed instead of crashing
            // the app.
            try {
                when (position) {
                    0 -> {
                        if (hasCameraPermission()) {
                            dispatchTakePictureIntent()

                        } else {
                            // Only the permission request is made here, so the user has to pick
                            // Camera again after granting it.
                            requestCameraPermission()
                        }
                    }
                    1 -> openGalleryPicker()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        buttonCancel.setOnClickListener { mDialog.dismiss() }

        mDialog.show()
    }

    fun openGalleryPicker() {
        // Wrapped in a chooser; the picked image's content URI comes back in the result intent
        // under CHOOSE_IMAGE_RESULT.
        val pickIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(
            Intent.createChooser(pickIntent, "Select Picture"), CHOOSE_IMAGE_RESULT
        )
    }

    @Throws(IOException::class)
    fun createImageFile(): File {
        // The pattern gives digits for year, month, day, hour, minute and second. createTempFile
        // adds its own digits, so two calls in the same second still get distinct names.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // App-specific pictures directory. If it is null, createTempFile falls back to the default
        // temp directory.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName,
            /* prefix */
            ".jpg",
            /* suffix */
            storageDir
            /* directory */
        )
        currentPhotoPath = image.absolutePath
        return image
    }

    @SuppressLint("WrongConstant")
    fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // When no app can take pictures, resolveActivity is null and the tap does nothing.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
                Toast.makeText(this, "The image file can't be created", Toast.LENGTH_LONG).show()
                return
            }

            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest; otherwise
                // getUriForFile throws IllegalArgumentException, and the dialog's catch prints it.
                val authorities = "com.imagesearch.assistant.textvoicesearch" + ".provider"
                photoUri = FileProvider.getUriForFile(this, authorities, photoFile!!)
                // Read and write access is granted to every app that can handle the capture
                // intent, so whichever one the system launches can write the photo through the
                // content URI.
                val cameraApps = packageManager.queryIntentActivities(
                    takePictureIntent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
                for (app in cameraApps) {
                    this.grantUriPermission(
                        app.activityInfo.packageName,
                        photoUri,
                        (Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    )
                }
                // With EXTRA_OUTPUT set, the photo goes into the file and the result intent may
                // carry no data, which is why onActivityResult normally falls back to photoUri.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(takePictureIntent, IMAGE_CAPTURE_RESULT)

            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("photoUri", photoUri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each branch needs RESULT_OK, so a cancelled camera or picker opens nothing.
        if (requestCode == IMAGE_CAPTURE_RESULT && resultCode == RESULT_OK) {

            if (Build.MANUFACTURER.equals("samsung", ignoreCase = true) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                // Samsung devices below API 24 pass the image URI in the result intent
                val imageUri = data!!.data
                val intent = Intent(baseContext, SearchActivity::class.java)
                intent.putExtra("imageSearch", imageUri)
                startActivity(intent)

            } else {

                val intent = Intent(baseContext, SearchActivity::class.java)
                intent.putExtra("imageSearch", photoUri)
                startActivity(intent)
            }

        } else if (requestCode == CHOOSE_IMAGE_RESULT && resultCode == RESULT_OK) {

            // The content URI of the image chosen in the gallery picker.
            pickedImageUri = data!!.data
            val intent = Intent(baseContext, SearchActivity::class.java)
            intent.putExtra("imageSearch", pickedImageUri)
            startActivity(intent)

        } else     if (resultCode == RESULT_OK && data != null) {
            if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
                val matches =
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
                if (matches != null) {
                    // matches[0] is the recognizer's top result. It is lowercased with the device
                    // locale and appended as is, so "Euro Note" gives a query ending in "q=euro
                    // note".
                    val query =
                        "https://www.google.com/search?tbm=isch&q=" + matches[0]?.lowercase(Locale.getDefault())
                    BrowserUtils.openUrl(this, query)

                    // Logged with an empty second argument and the full search URL as the last
                    // one.
                    analyticsHelper!!.logEvent(
                        "Search by Voice", "",
                        query
                    )
                }
            }
        }

    }

    @SuppressLint("WrongConstant")
    private fun onImageSearchClick(a: MainActivity, view: View?) {
        try {
            a.showImageSourceDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun openMoneyChecker(a: MainActivity, view: View?) {

        // If an interstitial has loaded, the classifier opens once the ad is dismissed or fails;
        // otherwise it opens at once.
        if (interstitialAd != null) {

            // The callback is attached just before show. Clearing the field means later taps open
            // the classifier at once, since this class loads an interstitial only from onCreate.
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {

                    a.interstitialAd = null


                    try {
                        val i = Intent(a, ClassifierActivity::class.java)

                        a.startActivity(i)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A failed show still opens the classifier, so the tap is never lost.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    a.interstitialAd = null
                    a.startActivity(Intent(a, ClassifierActivity::class.java))

                }

                override fun onAdShowedFullScreenContent() {

                }

            })
            // Opening the classifier is left to the callbacks above.
            this.interstitialAd?.show(a)

        } else {

            try {
                val i = Intent(a, ClassifierActivity::class.java)

                a.startActivity(i)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    private fun loadInterstitialAd(which: Int) {
        // Loading is asynchronous: until onAdLoaded runs, interstitialAd stays null and the money
        // checker opens without an ad.
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(this, this.resources.getString(R.string.admob_interestitial_id_splash), adRequest, object : InterstitialAdLoadCallback() {

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                this@MainActivity.interstitialAd = interstitialAd

            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                this@MainActivity.interstitialAd = null

            }

        })

    }

    @SuppressLint("WrongConstant")
    private fun openHistory(a: MainActivity, view: View?) {
        try {
            startActivity(Intent(a, SearchHistory::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun openConverter(a: MainActivity, view: View?) {
        try {
            // Both this handler and openExchangeRates open CurrencyActivity; only the "Sender"
            // extra differs.
            val i = Intent(a, CurrencyActivity::class.java).apply {
                putExtra("Sender", "convertor")
            }
            a.startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("OverrideAbstract")
    private fun openExchangeRates(a: MainActivity, view: View?) {

        try {
            val i = Intent(a, CurrencyActivity::class.java).apply {
                putExtra("Sender", "exchange_rate")
            }

            a.startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun shareApp(a: MainActivity, view: View?) {
        try {
            // A plain-text ACTION_SEND with the store link; with no chooser, the system picks or
            // asks for the receiving app.
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            val shareMessage =
                "Hey check out my app at: https://play.google.com/store/apps/details?id=com.moneydetector.currencydetector.exchangerate.currencyconverter"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            sharingIntent.type = "text/plain"
            a.startActivity(sharingIntent)

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    private fun rateApp(a: MainActivity, view: View?) {
        try {
            // The market scheme opens the store app on this app's package.
            val marketUri =
                Uri.parse("market://details?id=" + a.packageName)
            val myAppLinkToMarket =
                Intent(Intent.ACTION_VIEW, marketUri)
            // NO_HISTORY keeps the store screen out of the back stack, while MULTIPLE_TASK with
            // NEW_DOCUMENT opens it as a separate document task, so returning lands back here.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            try {
                a.startActivity(myAppLinkToMarket)
            } catch (e: ActivityNotFoundException) {
                // Without an app for the market scheme, the same page opens as a web URL; a
                // failure there reaches the outer catch.
                val marketWebUri =
                    Uri.parse(
                        "http://play.google.com/store/apps/details?id=" + a.packageName
                    )
                val webIntent = Intent(Intent.ACTION_VIEW, marketWebUri)
                a.startActivity(webIntent)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
