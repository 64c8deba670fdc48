// Stand-in for the ad service's interstitial ads: load answers with an ad at once,
// show reports it shown, then dismissed.
package interstitial

import ads.AdRequest
import ads.FullScreenContentCallback
import ads.LoadAdError
import android.app.Activity
import android.content.Context

class InterstitialAd {
    private var callback: FullScreenContentCallback? = null

    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        this.callback = callback
    }

    fun show(activity: Activity) {
        callback?.onAdShowedFullScreenContent()
        callback?.onAdDismissedFullScreenContent()
    }

    companion object {
        /**
         * Ignores context, unit id and request and never fails, unlike the ad SDK's asynchronous
         * network load.
         */
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            callback.onAdLoaded(InterstitialAd())
        }
    }
}

abstract class InterstitialAdLoadCallback {
    abstract fun onAdLoaded(interstitialAd: InterstitialAd)
    abstract fun onAdFailedToLoad(adError: LoadAdError)
}
