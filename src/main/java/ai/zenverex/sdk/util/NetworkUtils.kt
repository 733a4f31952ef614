package ai.zenverex.sdk.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * Utility class for checking network connectivity.
 *
 * Uses [ConnectivityManager] to sample the current validated-internet state
 * on each call.
 *
 * The system service is resolved through the stored [Context] on every call to
 * [isNetworkAvailable]. If the service cannot be resolved the method returns
 * `false`.
 */
class NetworkUtils(private val context: Context) {

    /**
     * Checks if the device currently has a validated internet connection.
     *
     * Returns `false` when the [android.net.ConnectivityManager] service is
     * unavailable.
     */
    fun isNetworkAvailable(): Boolean {
        // The safe cast turns a null or unexpected service into false instead of an exception.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as? ConnectivityManager ?: return false

        // On API 23+ both INTERNET and VALIDATED are required, so a connected network that has not
        // passed the system's connectivity check reports false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork ?: return false
            val capabilities = cm.getNetworkCapabilities(network) ?: return false
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } else {
            // Below API 23 only isConnected is checked, with no validation signal.
            @Suppress("DEPRECATION")
            cm.activeNetworkInfo?.isConnected ?: false
        }
    }
}
