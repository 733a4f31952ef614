/*
 * Gets the user's location from the remote API and keeps continent, country and region in
 * preferences, so that a failed lookup can fall back to the last stored values. getUserLocation
 * calls detectLocation and stores a non-null body through cacheLocation. Each failure path (null
 * body, non-2xx status, network unavailable, IO or any other exception) becomes a ZenverexError
 * failure. A trailing also block then swaps a failure for a success built from getCachedLocation
 * when all three stored fields are present. Errors go to SdkLogger and, except for the
 * network-unavailable case, to logManager.
 */
package ai.zenverex.sdk.data.repository

import ai.zenverex.sdk.data.preferences.ZenverexPreferences
import ai.zenverex.sdk.data.remote.api.ZenverexApiService
import ai.zenverex.sdk.data.remote.dto.LocationResponse
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.network.NetworkUnavailableException
import ai.zenverex.sdk.util.LogManager
import ai.zenverex.sdk.util.SdkLogger
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository for location detection operations
 */
class LocationRepository(
    private val apiService: ZenverexApiService,
    private val preferences: ZenverexPreferences,
    private val logManager: LogManager
) {

    /**
     * Get user location with caching
     */
    suspend fun getUserLocation(): Result<LocationResponse> = withContext(Dispatchers.IO) {
        // The whole try/catch is an expression; whichever branch runs yields the Result that the
        // also block below inspects.
        try {
            val response = apiService.detectLocation()

            if (response.isSuccessful) {
                val location = response.body()
                if (location != null) {
                    SdkLogger.d(TAG, "API returned user location: $location")
                    // Cache the location
                    cacheLocation(location)
                    Result.success(location)
                } else {
                    val errorMsg = "Null response body from location API"
                    SdkLogger.e(TAG, errorMsg)
                    logManager.error(
                        TAG,
                        errorMsg,
                        "getUserLocation"
                    )
                    // A 2xx reply with no body is reported as NETWORK_ERROR, the same code used
                    // for transport failures.
                    Result.failure(
                        ZenverexError(
                            code = ErrorCode.NETWORK_ERROR,
                            message = errorMsg
                        )
                    )
                }
            } else {
                // The logged text carries the "API Returned HTTP" wording, while the returned
                // error uses a shorter message with the same status code and reason phrase.
                val errorMsg = "Failed to get user location. API Returned HTTP ${response.code()} ${response.message()}"
                SdkLogger.e(TAG, errorMsg)
                logManager.error(
                    TAG,
                    errorMsg,
                    "getUserLocation"
                )
                Result.failure(
                    ZenverexError(
                        code = ErrorCode.NETWORK_ERROR,
                        message = "Location detection failed: ${response.code()} ${response.message()}"
                    )
                )
            }
        } catch (e: NetworkUnavailableException) {
            // Placed ahead of the IO and generic catches, so a missing connection is logged only
            // at debug level and never reaches logManager.
            SdkLogger.d(TAG, "Cannot identify user location as network is not available")
            Result.failure(ZenverexError(ErrorCode.NETWORK_ERROR,
                "Cannot identify user location as network is not available"))
        } catch (e: IOException) {
            val errorMsg = "Network IO error during location detection"
            SdkLogger.e(TAG, errorMsg, e)
            logManager.error(
                TAG,
                errorMsg,
                "getUserLocation",
                throwable = e
            )
            Result.failure(
                ZenverexError(
                    code = ErrorCode.NETWORK_ERROR,
                    message = "Location detection failed due to network: ${e.message}",
                    cause = e
                )
            )
        } catch (e: Exception) {
            // Catch-all for anything not matched above; it is the only path that reports
            // UNKNOWN_ERROR.
            val errorMsg = "Unexpected error during location detection"
            SdkLogger.e(TAG, errorMsg, e)
            logManager.error(
                TAG,
                errorMsg,
                "getUserLocation",
                throwable = e
            )
            Result.failure(
                ZenverexError(
                    code = ErrorCode.UNKNOWN_ERROR,
                    message = "Location detection failed: ${e.message}",
                    cause = e
                )
            )
        }.also { result ->
            // If API call failed, try to return cached data
            if (result.isFailure) {
                val cachedLocation = getCachedLocation()
                if (cachedLocation != null) {
                    SdkLogger.i(TAG, "Using cached location due to API failure")
                    // Labeled return leaves withContext with the cached value, replacing the
                    // failure; with no complete cache the original failure is returned unchanged.
                    return@withContext Result.success(
                        LocationData.toResponse(cachedLocation)
                    )
                }
            }
        }
    }

    /**
     * Get cached location from preferences
     */
    suspend fun getCachedLocation(): LocationData? = withContext(Dispatchers.IO) {
        try {
            val continent = preferences.getLocationContinent()
            val country = preferences.getLocationCountry()
            val region = preferences.getLocationRegion()

            // All three fields must be non-null. Region is stored as an empty string when the API
            // omits it, so such a response still yields a cache hit with region "".
            if (continent != null && country != null && region != null) {
                LocationData(continent, country, region)
            } else {
                null
            }
        } catch (e: Exception) {
            // Any preference read error is logged and treated as no cache, so the fallback in
            // getUserLocation simply returns the original failure.
            logManager.error(
                TAG,
                "Failed to get cached location",
                "getCachedLocation",
                throwable = e
            )
            SdkLogger.e(TAG, "Failed to get cached location", e)
            null
        }
    }

    /**
     * Cache location data in preferences
     */
    private suspend fun cacheLocation(location: LocationResponse) {
        SdkLogger.d(TAG, "Caching location: $location")
        // The three fields are written one after another with no atomic grouping;
        // getCachedLocation relies on all three being set.
        preferences.setLocationContinent(location.continent)
        preferences.setLocationCountry(location.country)
        // A null region becomes "" so the non-null check in getCachedLocation still passes for
        // this location.
        preferences.setLocationRegion(location.region ?:"")
    }

    companion object {
        private const val TAG = "LocationRepository"
    }
}
