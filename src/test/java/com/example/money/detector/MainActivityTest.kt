/*
 * Robolectric tests of MainActivity that click its entries and check the intents it starts, the
 * image-source dialog, the permissions it requests and how it handles activity results. The
 * controller builds the activity lazily on first use of main, so a test can first change the
 * network or the granted permissions. The click, chooseImageSource and searched helpers then pop
 * the next started intent, so each step sees only what it caused.
 */
package com.example.money.detector

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.speech.RecognizerIntent
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.example.money.detector.converter.CurrencyActivity
import com.example.money.detector.search.activities.SearchActivity
import com.example.money.detector.search.activities.SearchHistory
import com.moneydetector.currencydetector.exchangerate.currencyconverter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.tensorflow.lite.examples.classification.ClassifierActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setup takes the activity through create, start and resume to visible.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    /**
     * A getter, so after controller.recreate it returns the new instance.
     */
    private val main get() = controller.get()

    private fun click(id: Int): Intent? {
        main.findViewById<View>(id).performClick()
        // Null when the click started nothing.
        return shadowOf(main).nextStartedActivity
    }

    private fun chooseImageSource(position: Int): Intent? {
        click(R.id.imgSearch)
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listview)
        // As the tests use them, row 0 takes a photo and row 1 picks from the gallery.
        list.performItemClick(list.getChildAt(position), position, 0)
        // Null when nothing was started for a result.
        return shadowOf(main).nextStartedActivityForResult?.intent
    }

    private fun searched(request: Intent, data: Intent?): Uri? {
        shadowOf(main).receiveResult(request, RESULT_OK, data)
        // Main answers by starting the search screen with the image Uri in its "imageSearch"
        // extra.
        return shadowOf(main).nextStartedActivity.getParcelableExtra("imageSearch")
    }

    @Test
    fun startShowsTheSevenEntriesAndTheNativeAd() {
        val entries = listOf(R.id.checkmoney, R.id.imgSearch, R.id.history, R.id.content_currency, R.id.currency_list, R.id.share, R.id.rateus)
        entries.forEach { assertTrue(main.findViewById<TextView>(it).run { isShown && text.isNotEmpty() }) }
        // Online, the native ad layout is inflated into this container.
        assertEquals(1, main.findViewById<FrameLayout>(R.id.f2placeholder1).childCount)
        assertEquals(ClassifierActivity::class.java.name, click(R.id.checkmoney)!!.component!!.className)
    }

    @Test
    fun checkMoneyOpensTheClassifierAtOnceOffline() {
        // No active network makes NetworkUtility report false.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(0, main.findViewById<FrameLayout>(R.id.f2placeholder1).childCount)
        assertEquals(ClassifierActivity::class.java.name, click(R.id.checkmoney)!!.component!!.className)
    }

    @Test
    fun imageSearchFromTheGalleryOrCancelled() {
        click(R.id.imgSearch)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.cancel).performClick()
        assertFalse(dialog.isShowing)
        val pick = chooseImageSource(1)!!
        // The started intent wraps an ACTION_PICK in EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, pick.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val image = Uri.parse("content://media/external/images/media/7")
        assertEquals(image, searched(pick, Intent().setData(image)))
    }

    @Test
    fun imageSearchFromTheCameraAsksForThePermissionThenSearchesThePhoto() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With storage already granted, start-up asks only for the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        chooseImageSource(0)
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Registers main's own activity as a camera so that ACTION_IMAGE_CAPTURE resolves.
        val camera = ResolveInfo().apply { activityInfo = main.packageManager.getActivityInfo(main.componentName, 0) }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        val capture = chooseImageSource(0)!!
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.imagesearch.assistant.textvoicesearch.provider", photo.authority)
        // Recreating before the result, which carries no data, checks that main keeps the photo
        // Uri across the change.
        controller.recreate()
        assertEquals(photo, searched(capture, null))
    }

    @Test
    fun historyConverterAndExchangeRatesOpenTheirScreens() {
        assertEquals(SearchHistory::class.java.name, click(R.id.history)!!.component!!.className)
        val converter = click(R.id.content_currency)!!
        assertEquals(CurrencyActivity::class.java.name, converter.component!!.className)
        // Any Sender but "exchange_rate" opens CurrencyActivity as the converter.
        assertEquals("convertor", converter.getStringExtra("Sender"))
        assertEquals("exchange_rate", click(R.id.currency_list)!!.getStringExtra("Sender"))
    }

    @Test
    fun shareSendsTheMessageAndRateUsOpensTheStoreOrTheWebPage() {
        val share = click(R.id.share)!!
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("?id=" + main.packageName))
        assertEquals("market://details?id=" + main.packageName, click(R.id.rateus)!!.dataString)
        // With checkActivities on, an intent that nothing resolves throws, so the market link
        // fails and rateus falls back to the registered web page.
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + main.packageName))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo())
        assertEquals(web.data, click(R.id.rateus)!!.data)
    }

    @Test
    fun voiceSearchResultOpensTheImageSearchAndLogsIt() {
        val voice = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        // Started from main so that receiveResult can deliver to main's onActivityResult under
        // request code 3.
        main.startActivityForResult(voice, 3)
        // Pops the voice intent so the next one read is main's answer.
        shadowOf(main).nextStartedActivity
        val results = arrayListOf("Euro Note", "Euro")
        shadowOf(main).receiveResult(voice, RESULT_OK, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results))
        // Only the first result is used, lower-cased.
        val query = "https://www.google.com/search?tbm=isch&q=euro note"
        assertEquals(query, shadowOf(main).nextStartedActivity.dataString)
        // AnalyticsHelper writes events to the log under its own tag, which ShadowLog records.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsHelper").any { it.msg.endsWith(query) })
    }
}
