/*
 * Loads configuration pieces from ZenverexApiService and returns each as a Result. request turns
 * every Retrofit response or exception into a success or a logged NETWORK_ERROR ZenverexError.
 * Every call except getConfigVersion goes through cached, which stores each response as JSON in
 * preferences under a path-like key together with a version. Callers are expected to get the
 * version from getConfigVersion and pass it to the other calls; a null version skips both reading
 * and writing the cache. Behaviors are chosen by scoring their locations against the user's
 * location, and a locale with no content falls back to the locale named in a response header.
 */
package ai.zenverex.sdk.data.repository

import ai.zenverex.sdk.data.local.entity.ConfigurationCache
import ai.zenverex.sdk.data.preferences.ZenverexPreferences
import ai.zenverex.sdk.data.remote.api.ZenverexApiService
import ai.zenverex.sdk.data.remote.dto.BannerConfigResponse
import ai.zenverex.sdk.data.remote.dto.BehaviorResult
import ai.zenverex.sdk.data.remote.dto.BehaviorsResponse
import ai.zenverex.sdk.data.remote.dto.LocaleResponse
import ai.zenverex.sdk.data.remote.dto.ProcessingActivitiesResponse
import ai.zenverex.sdk.data.remote.dto.TrackingTechnologiesResponse
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.network.NetworkUnavailableException
import ai.zenverex.sdk.util.LogManager
import ai.zenverex.sdk.util.SdkLogger
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

private const val HEADER_DEFAULT_LOCALE = "x-zenverex-default-locale"

/**
 * Used as the fallback locale when the response carries no default-locale header.
 */
private const val DEFAULT_LOCALE = "en"

/**
 * Repository for the app's mobile configuration: config version, region behavior, locale content,
 * banner config, processing activities and tracking technologies.
 *
 * Each configuration response is cached in [ZenverexPreferences]' configuration cache under its
 * request and reused while the server's config version stays the same.
 */
class ConfigurationRepository(
    private val apiService: ZenverexApiService,
    private val preferences: ZenverexPreferences,
    private val moshi: Moshi,
    private val logManager: LogManager
) {

    /**
     * Never cached, because its result is the version that decides whether the other cached
     * entries are still valid.
     */
    suspend fun getConfigVersion(appID: String, appVersion: String): Result<String> =
        withContext(Dispatchers.IO) {
            request("getConfigVersion") { apiService.getConfigVersion(appID, appVersion) }.map { it.version }
        }

    /**
     * The behavior whose locations best match the user's location.
     */
    suspend fun getRegionSpecificBehavior(
        appID: String,
        appVersion: String,
        userLocation: LocationData,
        configVersion: String?
    ): Result<BehaviorResult> =
        cached("behaviors/$appID/$appVersion", configVersion, BehaviorsResponse::class.java) {
            // The whole BehaviorsResponse is cached, not the chosen behavior, so selection reruns
            // on every call against the current userLocation. Example: a behavior with no
            // locations scores 1 and one whose location lists the user's country scores 3, so the
            // second wins. maxByOrNull keeps the first of several equal scores, and the throw
            // inside mapCatching becomes a failed Result.
            request("getRegionSpecificBehavior") { apiService.getBehaviors(appID, appVersion) }
        }.mapCatching { response ->
            response.results
                .map { BehaviorWithLocationMatchScore(it, locationMatchScore(it, userLocation)) }
                .filter { it.score > 0 }
                .maxByOrNull { it.score }?.behavior
                ?: throw ZenverexError(
                    ErrorCode.CONFIGURATION_ERROR,
                    "No behavior configured for location ${userLocation.continent}/${userLocation.country}/${userLocation.region}"
                )
        }

    /**
     * Locale content for [locale]; when the server holds none for it, the locale named by the
     * x-zenverex-default-locale header (else [DEFAULT_LOCALE]) is fetched instead.
     */
    suspend fun fetchLocale(
        appID: String,
        appVersion: String,
        regionName: String,
        locale: String,
        configVersion: String?
    ): Result<LocaleResponse> =
        cached("locale/$appID/$appVersion/$regionName/$locale", configVersion, LocaleResponse::class.java) {
            // The cache key uses the requested locale, so fallback content is cached under the
            // requested locale's key.
            requestLocale(appID, appVersion, regionName, locale).mapCatching { requested ->
                if (requested.response.results.isNotEmpty()) return@mapCatching requested.response
                val fallbackLocale = requested.defaultLocaleHeader ?: DEFAULT_LOCALE
                val noContent = ZenverexError(ErrorCode.CONFIGURATION_ERROR, "No locale content for $locale or $fallbackLocale")
                // Falling back to the same locale would repeat the same empty request, so it fails
                // at once.
                if (fallbackLocale == locale) throw noContent
                SdkLogger.d(TAG, "No locale content for $locale, falling back to $fallbackLocale")
                // getOrThrow rethrows a failed fallback request, and mapCatching turns that into a
                // failed Result.
                requestLocale(appID, appVersion, regionName, fallbackLocale).getOrThrow().response
                    .takeIf { it.results.isNotEmpty() } ?: throw noContent
            }
        }

    suspend fun fetchBannerConfig(
        appID: String,
        appVersion: String,
        regionName: String,
        configVersion: String?
    ): Result<BannerConfigResponse> =
        cached("banner/$appID/$appVersion/$regionName", configVersion, BannerConfigResponse::class.java) {
            // Keyed by region name.
            request("fetchBannerConfig") { apiService.getBannerConfig(appID, appVersion, regionName) }
        }

    suspend fun fetchProcessingActivities(
        appID: String,
        appVersion: String,
        localeName: String,
        configVersion: String?
    ): Result<ProcessingActivitiesResponse> =
        cached("processing-activities/$appID/$appVersion/$localeName", configVersion, ProcessingActivitiesResponse::class.java) {
            // Keyed by locale name.
            request("fetchProcessingActivities") { apiService.getProcessingActivities(appID, appVersion, localeName) }
        }

    suspend fun fetchTrackingTechnologies(
        appID: String,
        appVersion: String,
        localeName: String,
        configVersion: String?
    ): Result<TrackingTechnologiesResponse> =
        cached("tracking-technologies/$appID/$appVersion/$localeName", configVersion, TrackingTechnologiesResponse::class.java) {
            request("fetchTrackingTechnologies") { apiService.getTrackingTechnologies(appID, appVersion, localeName) }
        }

    private suspend fun requestLocale(
        appID: String,
        appVersion: String,
        regionName: String,
        localeName: String
    ): Result<LocaleApiResult> {
        // Set inside the call lambda and read in map, which runs only after a successful response,
        // so it holds that response's header or null.
        var defaultLocaleHeader: String? = null
        return request("fetchLocale") {
            apiService.getLocale(appID, appVersion, regionName, localeName)
                .also { defaultLocaleHeader = it.headers()[HEADER_DEFAULT_LOCALE] }
        }.map { LocaleApiResult(it, defaultLocaleHeader) }
    }

    /**
     * The cached value when its version equals [configVersion]; otherwise [fetch], whose result is
     * cached under that version. No version (the lookup failed) always fetches.
     */
    private suspend fun <T : Any> cached(
        configKey: String,
        configVersion: String?,
        type: Class<T>,
        fetch: suspend () -> Result<T>
    ): Result<T> = withContext(Dispatchers.IO) {
        // The same adapter parses the cached JSON and serializes a fresh result, so both use one
        // format.
        val adapter = moshi.adapter(type)
        val entry = preferences.getConfigurationCacheEntry(configKey)
        if (configVersion != null && entry?.version == configVersion) {
            // An unreadable or null cached value falls through to fetch, and a successful fetch
            // then overwrites the entry.
            runCatching { adapter.fromJson(entry.configValue) }.getOrNull()?.let {
                SdkLogger.d(TAG, "Using cached $configKey for version $configVersion")
                return@withContext Result.success(it)
            }
        }
        // A failed fetch is returned unchanged and leaves any existing entry in place.
        fetch().onSuccess {
            if (configVersion != null) {
                preferences.saveConfigurationCacheEntry(ConfigurationCache(configKey, adapter.toJson(it), configVersion))
            }
        }
    }

    private suspend fun <T> request(operation: String, call: suspend () -> Response<T>): Result<T> =
        try {
            val response = call()
            val body = response.body()
            // A successful status with a null body is also treated as a failure and reports its
            // HTTP code.
            if (response.isSuccessful && body != null) {
                Result.success(body)
            } else {
                val errorMsg = "$operation failed. API returned HTTP ${response.code()} ${response.message()}"
                SdkLogger.e(TAG, errorMsg)
                logManager.error(TAG, errorMsg, operation)
                Result.failure(ZenverexError(ErrorCode.NETWORK_ERROR, errorMsg))
            }
        } catch (e: NetworkUnavailableException) {
            SdkLogger.d(TAG, "$operation skipped as network is not available")
            Result.failure(ZenverexError(ErrorCode.NETWORK_ERROR, "$operation failed: network is not available", e))
        } catch (e: Exception) {
            SdkLogger.e(TAG, "$operation failed", e)
            logManager.error(TAG, "$operation failed", operation, throwable = e)
            Result.failure(ZenverexError(ErrorCode.NETWORK_ERROR, "$operation failed: ${e.message}", e))
        }

    /**
     * 0 when no location of the behavior covers the user. A behavior without locations applies
     * everywhere, below a continent (location region), a country, and a listed state of the
     * country, each a closer match. A location that lists states covers only those states.
     */
    private fun locationMatchScore(behavior: BehaviorResult, user: LocationData): Int {
        // A behavior with no locations matches every user, but with the lowest score.
        if (behavior.locations.isEmpty()) return SCORE_ANYWHERE
        // The behavior's score is its best location's score. Example: for a user in country US and
        // region CA, a location for US that lists only NY scores 0, and a location for US with no
        // states scores 3.
        return behavior.locations.maxOf { location ->
            val countryMatches = location.countryCode.equals(user.country, ignoreCase = true) ||
                location.country.equals(user.country, ignoreCase = true)
            when {
                // When states are listed and the user's region is null, no state equals it and the
                // score is 0.
                countryMatches && location.states.isNotEmpty() ->
                    if (location.states.any { it.equals(user.region, ignoreCase = true) }) SCORE_STATE else 0
                countryMatches -> SCORE_COUNTRY
                // Continent matching applies only to locations whose country and country code are
                // both blank.
                location.country.isBlank() && location.countryCode.isBlank() &&
                    location.region.equals(user.continent, ignoreCase = true) -> SCORE_CONTINENT
                else -> 0
            }
        }
    }

    companion object {
        private const val TAG = "ConfigurationRepository"
        /**
         * Higher means a closer match: anywhere < continent < country < state.
         */
        private const val SCORE_ANYWHERE = 1
        private const val SCORE_CONTINENT = 2
        private const val SCORE_COUNTRY = 3
        private const val SCORE_STATE = 4
    }
}
