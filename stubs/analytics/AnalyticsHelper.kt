// Stand-in for the analytics service: writes each event to the log.
package analytics

import android.content.Context
import android.util.Log

class AnalyticsHelper(context: Context) {
    fun logEvent(category: String, action: String, label: String) {
        Log.i("AnalyticsHelper", "$category|$action|$label")
    }
}
