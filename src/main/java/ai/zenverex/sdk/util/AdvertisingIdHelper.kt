package ai.zenverex.sdk.util

import ai.zenverex.sdk.ZenverexCmp
import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper for accessing Google Advertising ID information.
 */
class AdvertisingIdHelper(private val context: Context) {
    companion object {
        private const val TAG = "AdvertisingIdHelper"
    }

    /**
     * Check if Limit Ad Tracking is enabled on this device.
     *
     * @return true if the user has enabled "Opt out of Ads Personalization" in their Android settings,
     *         false otherwise or if the check fails
     */
    suspend fun isLimitAdTrackingEnabled(): Boolean =
        withContext(Dispatchers.IO) {
            try {
                // getAdvertisingIdInfo blocks, so it must stay inside the Dispatchers.IO context
                // above rather than run on the caller's thread.
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                val enabled = adInfo.isLimitAdTrackingEnabled
                SdkLogger.d(TAG, "Limit Ad Tracking enabled: $enabled")
                enabled
            } catch (e: Exception) {
                SdkLogger.e(TAG, "Failed to get advertising ID info", e)
                // When container or logManager is null, the failure is only written to SdkLogger,
                // and the call still returns false.
                ZenverexCmp.container?.logManager?.error(
                    TAG,
                    "Failed to get advertising ID info",
                    "isLimitAdTrackingEnabled",
                    throwable = e,
                )
                // If we can't get the info, assume tracking is allowed
                false
            }
        }
}
