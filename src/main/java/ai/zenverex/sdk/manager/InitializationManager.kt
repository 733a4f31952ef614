/*
 * Runs a fixed, ordered chain of lookups (device ID, locale, location, then several configuration
 * fetches) and gathers their results into one InitializationData snapshot that is returned to the
 * caller. Three volatile fields are coordinated through one lock: a flag that rejects a second run
 * while one is active, a flag marking success, and the cached data, which getInitializationData
 * exposes only once the success flag is set. Later fetches depend on earlier results. Location
 * feeds the region behavior request, whose region name and the locale content's first locale name
 * drive the remaining requests. A failure at location or at any fetch from region behavior onward
 * ends the run with a failed Result, while a missing config version does not.
 */
package ai.zenverex.sdk.manager

import ai.zenverex.sdk.ZenverexInitConfig
import ai.zenverex.sdk.data.repository.ConfigurationRepository
import ai.zenverex.sdk.data.repository.LocationData
import ai.zenverex.sdk.data.repository.LocationRepository
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.util.DeviceIdGenerator
import ai.zenverex.sdk.util.LocaleDetector
import ai.zenverex.sdk.util.LogManager
import ai.zenverex.sdk.util.NetworkUtils
import ai.zenverex.sdk.util.SdkLogger
import ai.zenverex.sdk.util.UserAgentBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Initialization Manager
 *
 * Orchestrates SDK initialization flow
 *
 * Initialization sequence:
 * 1. Generate or retrieve device ID
 * 2. Detect device locale
 * 3. Detect user location (initialization fails if this fails)
 * 4. Fetch latest configuration version
 * 5. Fetch region-specific behavior configuration
 * 6. Fetch locale content for the region
 * 7. Fetch banner configuration
 * 8. Fetch processing activities
 * 9. Fetch tracking technologies
 * 10. Build User-Agent header
 *
 * Features:
 * - State management guarding against concurrent initialization
 * - Initialization metrics and logging
 * - All initialization completed before marking SDK as initialized
 */
class InitializationManager(
    private val deviceIdGenerator: DeviceIdGenerator,
    private val localeDetector: LocaleDetector,
    private val userAgentBuilder: UserAgentBuilder,
    private val locationRepository: LocationRepository,
    private val configurationRepository: ConfigurationRepository,
    private val logManager: LogManager,
    private val networkUtils: NetworkUtils
) {

    /**
     * Monitor for the start check in initialize, the final publish of results, and reads in
     * getInitializationData, so the flags and data change together under it.
     */
    private val lock = Any()
    /**
     * True only after a run completes every step; each new run resets it to false before doing any
     * work.
     */
    @Volatile
    private var isInitialized: Boolean = false
    /**
     * Set under the lock when a run starts and cleared on every exit path; a caller arriving while
     * it is true gets an immediate failure instead of waiting.
     */
    @Volatile
    private var isInitializing: Boolean = false
    /**
     * Null from the start of each run until the successful publish step; a failed run leaves it
     * null.
     */
    @Volatile
    private var initializationData: InitializationData? = null

    companion object {
        private const val TAG = "InitializationManager"

        // Duration above which a slow initialization warning is logged
        private const val SLOW_INIT_THRESHOLD_MS = 10000L
    }

    /**
     * Perform complete SDK initialization
     *
     * This method orchestrates all initialization steps in sequence.
     * Location detection must succeed before the configuration calls are made.
     *
     * @param config SDK configuration
     * @return Result containing initialization data
     */
    suspend fun initialize(config: ZenverexInitConfig): Result<InitializationData> = withContext(Dispatchers.IO) {
        // Check and set share one synchronized block, so two concurrent callers cannot both see
        // false and both proceed. Clearing the success flag and data here means
        // getInitializationData returns null for the whole duration of a re-run.
        synchronized(lock) {
            if (isInitializing) {
                SdkLogger.e(TAG, "SDK initialization already in progress")
                // return@withContext leaves the whole IO block with this failure and leaves the
                // state of the run already in progress untouched.
                return@withContext Result.failure(
                    ZenverexError(ErrorCode.INITIALIZATION_ERROR, "SDK initialization already in progress")
                )
            }
            isInitializing = true
            isInitialized = false
            initializationData = null
        }

        // Taken after the lock, so the measured duration covers only the initialization steps.
        val startTime = System.currentTimeMillis()

        // Catches exceptions thrown by any step, including getOrThrow and the results[0] access
        // below, and converts them into an INITIALIZATION_ERROR failure.
        try {
            SdkLogger.d(TAG, "Starting SDK initialization")

            // Step 1: Generate or retrieve device ID
            val deviceId = deviceIdGenerator.getOrGenerateDeviceId()

            // Step 2: Detect device locale
            val localeCode = localeDetector.getCurrentLocaleCode()

            // Step 3: Detect user location
            val locationResult = locationRepository.getUserLocation()
            // Location is mandatory because the region behavior request is keyed on it. The
            // wrapped exception is returned as-is, and NETWORK_ERROR is only a fallback when the
            // failure carries none.
            if (locationResult.isFailure) {
                SdkLogger.e(TAG, "Location detection failed during initialization")
                logManager.critical(
                    TAG,
                    "Location detection failed during initialization",
                    "initialize",
                    throwable = locationResult.exceptionOrNull()
                )
                // Early returns must clear this flag themselves, since the catch block runs only
                // for thrown exceptions; a flag left true would make every later call fail as
                // "already in progress".
                isInitializing = false
                return@withContext Result.failure(
                    locationResult.exceptionOrNull() ?: ZenverexError(ErrorCode.NETWORK_ERROR, "Location detection failed")
                )
            }
            val locationResponse = locationResult.getOrThrow()
            // The converted LocationData goes to the configuration requests, while the raw
            // locationResponse is what gets stored in InitializationData.location.
            val userLocation = LocationData.fromResponse(locationResponse)

            // Step 4: Fetch latest configuration version
            val versionResult = configurationRepository.getConfigVersion(config.appID, config.appVersion)
            // A failed version lookup is tolerated: getOrNull yields null, which is passed as
            // configVersion to every later fetch and stored as an empty string in the result.
            val latestConfigVersion = versionResult.getOrNull()

            // Step 5: Fetch region-specific behavior configuration
            val regionBehaviorResult = configurationRepository.getRegionSpecificBehavior(
                appID = config.appID,
                appVersion = config.appVersion,
                userLocation = userLocation,
                configVersion = latestConfigVersion
            )
            // Logged as critical, unlike the later fetch failures, since no later request can be
            // built without the region name it supplies.
            if (regionBehaviorResult.isFailure) {
                SdkLogger.e(TAG, "Failed to fetch region-specific behavior")
                logManager.critical(TAG, "Failed to fetch region-specific behavior", "initialize")
                isInitializing = false
                return@withContext Result.failure(
                    regionBehaviorResult.exceptionOrNull()
                        ?: ZenverexError(ErrorCode.NETWORK_ERROR, "Failed to fetch region specific behavior")
                )
            }
            // Supplies regionName for the locale and banner requests, the showDeviceTypeOnly flag
            // for the User-Agent, and tenant and packageName for the result.
            val regionBehavior = regionBehaviorResult.getOrThrow()

            // Step 6: Fetch locale content for the region
            val localeResult = configurationRepository.fetchLocale(
                appID = config.appID,
                appVersion = config.appVersion,
                regionName = regionBehavior.regionName,
                locale = localeCode,
                configVersion = latestConfigVersion
            )
            // Locale content is requested with the device locale code plus the region name, so the
            // same device locale can yield different content per region.
            if (localeResult.isFailure) {
                SdkLogger.e(TAG, "Failed to fetch locale content")
                logManager.error(TAG, "Failed to fetch locale content", "initialize")
                isInitializing = false
                return@withContext Result.failure(
                    localeResult.exceptionOrNull()
                        ?: ZenverexError(ErrorCode.CONFIGURATION_ERROR, "Failed to fetch locale content")
                )
            }
            val localeContent = localeResult.getOrThrow()

            // Step 7: Fetch banner configuration
            val bannerConfigResult = configurationRepository.fetchBannerConfig(
                appID = config.appID,
                appVersion = config.appVersion,
                regionName = regionBehavior.regionName,
                configVersion = latestConfigVersion
            )
            // Banner configuration is keyed by region name, whereas the two fetches after it are
            // keyed by locale name.
            if (bannerConfigResult.isFailure) {
                SdkLogger.e(TAG, "Failed to fetch banner configuration")
                logManager.error(TAG, "Failed to fetch banner configuration", "initialize")
                isInitializing = false
                return@withContext Result.failure(
                    bannerConfigResult.exceptionOrNull()
                        ?: ZenverexError(ErrorCode.CONFIGURATION_ERROR, "Failed to fetch banner config")
                )
            }
            val bannerConfig = bannerConfigResult.getOrThrow()

            // Step 8: Fetch processing activities
            val localeName = localeContent.results[0].localeName
            val processingActivitiesResult = configurationRepository.fetchProcessingActivities(
                appID = config.appID,
                appVersion = config.appVersion,
                localeName = localeName,
                configVersion = latestConfigVersion
            )
            // Same pattern as the earlier steps: clear the in-progress flag, then return the
            // repository's exception or a CONFIGURATION_ERROR fallback.
            if (processingActivitiesResult.isFailure) {
                SdkLogger.e(TAG, "Failed to fetch processing activities")
                logManager.error(TAG, "Failed to fetch processing activities", "initialize")
                isInitializing = false
                return@withContext Result.failure(
                    processingActivitiesResult.exceptionOrNull()
                        ?: ZenverexError(ErrorCode.CONFIGURATION_ERROR, "Failed to fetch processing activities")
                )
            }
            val processingActivities = processingActivitiesResult.getOrThrow()

            // Step 9: Fetch tracking technologies
            val trackingTechnologiesResult = configurationRepository.fetchTrackingTechnologies(
                appID = config.appID,
                appVersion = config.appVersion,
                localeName = localeName,
                configVersion = latestConfigVersion
            )
            // Tracking technologies use the same locale name and config version as processing
            // activities, so both lists come from the same locale.
            if (trackingTechnologiesResult.isFailure) {
                SdkLogger.e(TAG, "Failed to fetch tracking technologies")
                logManager.error(TAG, "Failed to fetch tracking technologies", "initialize")
                isInitializing = false
                return@withContext Result.failure(
                    trackingTechnologiesResult.exceptionOrNull()
                        ?: ZenverexError(ErrorCode.CONFIGURATION_ERROR, "Failed to fetch tracking technologies")
                )
            }
            val trackingTechnologies = trackingTechnologiesResult.getOrThrow()

            // Step 10: Build User-Agent header
            val userAgent = userAgentBuilder.build(regionBehavior.behaviors.showDeviceTypeOnly)
            SdkLogger.d(TAG, "Constructed User-Agent: $userAgent")

            // Create initialization data
            val initData = InitializationData(
                appId = config.appID,
                appVersion = config.appVersion,
                deviceId = deviceId,
                localeCode = localeCode,
                regionName = regionBehavior.regionName,
                tenant = regionBehavior.tenant,
                packageName = regionBehavior.packageName,
                behaviorProperties = regionBehavior.behaviors,
                configVersion = latestConfigVersion ?: "",
                userAgent = userAgent,
                location = locationResponse,
                localeContent = localeContent,
                bannerConfig = bannerConfig,
                processingActivities = processingActivities,
                trackingTechnologies = trackingTechnologies,
                fontConfig = config.fontConfig,
                bannerMaxHeightPercentage = config.bannerMaxHeightPercentage
            )

            // Set initialization state atomically
            synchronized(lock) {
                // Data is assigned before the flag inside the lock, and getInitializationData
                // reads under the same lock, so no reader sees the flag set with missing data.
                initializationData = initData
                isInitialized = true
                isInitializing = false
            }

            // Measured after publishing, so the slow-run warning below never delays callers
            // waiting on the state change. For example, a 12000 ms run exceeds the 10000 ms
            // threshold and triggers the warning.
            val duration = System.currentTimeMillis() - startTime
            SdkLogger.d(TAG, "SDK initialization completed successfully in ${duration}ms")

            // Log slow initialization warning
            if (duration > SLOW_INIT_THRESHOLD_MS) {
                // Diagnostic only: the run still returns success, and network availability is
                // recorded to help tell slow networks from slow servers.
                logManager.warn(
                    TAG,
                    "SDK initialization took longer than expected: ${duration}ms",
                    "initialize",
                    mapOf(
                        "durationMs" to duration.toString(),
                        "networkAvailable" to networkUtils.isNetworkAvailable().toString()
                    )
                )
            }

            // As the last expression of the try block, this becomes the value of withContext and
            // therefore of initialize.
            Result.success(initData)

        } catch (e: Exception) {
            // The catch path resets only the in-progress flag; the success flag and data were
            // already cleared at the start, so they stay false and null.
            val duration = System.currentTimeMillis() - startTime
            SdkLogger.e(TAG, "Unexpected error during initialization after ${duration}ms", e)
            logManager.error(
                TAG,
                "SDK initialization failed unexpectedly after ${duration}ms",
                "initialize",
                throwable = e
            )

            synchronized(lock) {
                isInitializing = false
            }

            // The caught exception is wrapped through ZenverexError.from with INITIALIZATION_ERROR
            // as the code, so callers always receive a ZenverexError from this path.
            Result.failure(ZenverexError.from(e, ErrorCode.INITIALIZATION_ERROR))
        }
    }

    /**
     * Get initialization data if SDK is initialized
     *
     * @return InitializationData or null if not initialized
     */
    fun getInitializationData(): InitializationData? = synchronized(lock) {
        // Returns null before the first run, during any run, and after a failed run, because each
        // run clears the data and only a full success sets the flag.
        if (isInitialized) initializationData else null
    }
}
