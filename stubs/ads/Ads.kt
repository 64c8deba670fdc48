// Stand-in for the ad service's common ad types (no ad network can be had here).
package ads

open class AdError

class LoadAdError : AdError()

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}
