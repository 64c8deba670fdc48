// Replacement for the browser helper: opens a url in whatever app views it.
package browser

import android.content.Context
import android.content.Intent
import android.net.Uri

object BrowserUtils {
    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
