// Stand-in for the ad service's native ad loader: shows the given ad layout in the container.
package nativead

import android.app.Activity
import android.widget.FrameLayout

class NativeAdLoader {
    fun loadNativeAd(activity: Activity, layout: Int, container: FrameLayout?, adUnitId: String, size: String) {
        container?.removeAllViews()
        activity.layoutInflater.inflate(layout, container, true)
    }
}
