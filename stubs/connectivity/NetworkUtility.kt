// Replacement for the connectivity helper: asks ConnectivityManager for a connected network.
package connectivity

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtility {
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
