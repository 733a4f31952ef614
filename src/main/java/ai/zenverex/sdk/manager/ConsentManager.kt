package ai.zenverex.sdk.manager

import ai.zenverex.sdk.data.local.entity.ConsentRecord
import ai.zenverex.sdk.data.local.entity.ProcessingActivityConsent
import ai.zenverex.sdk.data.local.entity.UserLocation
import ai.zenverex.sdk.data.preferences.ZenverexPreferences
import ai.zenverex.sdk.data.remote.dto.BehaviorProperties
import ai.zenverex.sdk.data.remote.dto.KnownUserConsentRecord
import ai.zenverex.sdk.data.remote.dto.ProcessingActivityDto
import ai.zenverex.sdk.data.remote.dto.TrackingTechnologyDto
import ai.zenverex.sdk.data.repository.ConsentRepository
import ai.zenverex.sdk.data.repository.ExplicitConsentResult
import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.domain.model.ZenverexTrackerConsent
import ai.zenverex.sdk.util.AdvertisingIdHelper
import ai.zenverex.sdk.util.DateUtils
import ai.zenverex.sdk.util.LogManager
import ai.zenverex.sdk.util.SdkLogger
import ai.zenverex.sdk.util.UserAgentBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Manages consent collection and submission.
 */
class ConsentManager(
    private val consentRepository: ConsentRepository,
    private val userAgentBuilder: UserAgentBuilder,
    private val preferences: ZenverexPreferences,
    private val advertisingIdHelper: AdvertisingIdHelper,
    private val logManager: LogManager
) {

    companion object {
        private const val TAG = "ConsentManager"
    }

    /**
     * Gets the current consent state from local storage.
     * This method handles consent expiration and applies defaults based on consent model.
     */
    suspend fun getConsentState(
        trackingTechnologies: List<TrackingTechnologyDto>,
        processingActivities: List<ProcessingActivityDto>,
        behaviorProperties: BehaviorProperties
    ): ConsentStateResult = withContext(Dispatchers.IO) {
        try {
            // The same expiry window is used to classify the record as Found or Expired.
            val consentExpiryDays = behaviorProperties.consentExpiry

            // 1. Fetch the latest explicit consent
            val latestExplicitConsent = consentRepository.getLatestExplicitConsent(consentExpiryDays)

            // 2. Determine latest state based on result
            val (latestConsent, wasExpired, expiredConsent, hasExplicitConsent) = when (latestExplicitConsent) {
                is ExplicitConsentResult.Found -> {
                    // Only Found yields a non-null latestConsent, which is what hasUserConsent
                    // reports.
                    ExplicitConsentState(latestExplicitConsent.consent, false, null, true)
                }
                is ExplicitConsentResult.NotFound -> {
                    ExplicitConsentState(null, false, null, false)
                }
                is ExplicitConsentResult.Expired -> {
                    // An expired record is treated as absent for the effective state, so model
                    // defaults apply. hasExplicitConsent stays true so that a later check can tell
                    // expiry apart from never having consented.
                    ExplicitConsentState(null, true, latestExplicitConsent.expiredConsent, true) // hasExplicitConsent is true if found but expired
                }
            }

            // 3. Calculate final PA consents based on latest record (or lack thereof) and behavior
            val finalPAConsents = calculateFinalPAConsents(
                consentRecord = latestConsent, // Pass the valid consent or null
                processingActivities = processingActivities,
                behaviorProperties = behaviorProperties
            )
            SdkLogger.d(TAG, "Effective PA Consents: $finalPAConsents")

            // Map to tracker consents
            val trackerConsents = mapToTrackerConsents(finalPAConsents, trackingTechnologies)
            SdkLogger.d(TAG, "Effective Tracker Consents: $trackerConsents")

            // 4. Format result
            val consentState = ConsentState(
                explicitConsentAvailable = latestConsent != null, // true if a non-expired record was found
                trackerConsents = trackerConsents,
                // Convert final PA consents to the map format expected by ConsentState
                processingActivityConsents = finalPAConsents.associate {
                    // associate keeps the last value when paIds repeat in processingActivities.
                    it.processingActivityId to it.isEnabled
                }
            )

            // If expired, also calculate PA consents based *only* on the expired record for comparison
            val beforeExpiryConsents = if (wasExpired && expiredConsent != null) {
                // This evaluates the expired record against the current PA list and settings, not
                // the settings in force when it was saved. isConsentChanged prefers this map over
                // consentState when it is set.
                calculateFinalPAConsents(
                    consentRecord = expiredConsent, // Pass the expired consent
                    processingActivities = processingActivities,
                    behaviorProperties = behaviorProperties
                ).associate { it.processingActivityId to it.isEnabled }
            } else {
                null
            }

            ConsentStateResult(
                consentState = consentState,
                wasExpired = wasExpired,
                beforeExpiryConsents = beforeExpiryConsents,
                hasExplicitConsent = hasExplicitConsent
            )

        } catch (e: Exception) {
            SdkLogger.e(TAG, "Error getting consent state", e)
            logManager.error(TAG, "Error getting consent state", "getConsentState", throwable = e)
            // Return default state in case of error
            ConsentStateResult(
                consentState = ConsentState(false, emptyMap(), emptyMap()),
                wasExpired = false,
                beforeExpiryConsents = null
            )
        }
    }

    /**
     * Calculates the final map of Processing Activity consents based on that data
     * and the consent model/behavior settings.
     */
    private suspend fun calculateFinalPAConsents(
        consentRecord: ConsentRecord?,
        processingActivities: List<ProcessingActivityDto>,
        behaviorProperties: BehaviorProperties
    ): List<ProcessingActivityConsent> {
        // This is an exact string match. Any other value, including other casing, falls through to
        // opt-in defaults.
        val isOptOut = behaviorProperties.consentModel == "CONSENT_MODEL_OPTIONS_OPT_OUT"

        // Get PAs that should be blocked due to Android Limit Ad Tracking
        val paIdsToBlockForAdTracking = getPAIdsToBlockForAdTracking(
            processingActivities,
            behaviorProperties
        )

        // The result has one entry per configured PA. Stored choices for PA IDs not in
        // processingActivities are dropped. If a record holds duplicate IDs, find() uses the first
        // one.
        return processingActivities.map { pa ->
            val explicitConsent = consentRecord?.processingActivities?.find {
                it.processingActivityId == pa.paId
            }

            // Debug logging for explicit consent lookup
            if (explicitConsent != null) {
                SdkLogger.d(TAG, "PA ID: ${pa.paId} has explicit consent isEnabled: ${explicitConsent.isEnabled}")
            } else {
                SdkLogger.d(TAG, "No explicit consent found for PA ID: ${pa.paId}")
            }

            if (pa.alwaysActive) {
                SdkLogger.d(TAG, "PA ID: ${pa.paId} is always active and will be enabled regardless of explicit consent or consent model.")
            }

            // Precedence matters: alwaysActive beats any stored choice, a stored choice beats
            // Limit Ad Tracking, and Limit Ad Tracking only overrides the model default. For
            // example, under opt-out a non-essential PA with no stored choice and Limit Ad
            // Tracking on gives false, and the same PA with a stored true gives true.
            val isEnabled = when {
                // 1. Always active PAs are enabled regardless of any settings or user choices
                pa.alwaysActive -> true

                // 2. User's explicit choice
                explicitConsent != null -> explicitConsent.isEnabled

                // 3. Android Limit Ad Tracking setting (blocks if PA requires it)
                paIdsToBlockForAdTracking.contains(pa.paId) -> false

                // 4. Apply default based on consent model
                else -> isOptOut // true for OPT_OUT, false for OPT_IN
            }

            ProcessingActivityConsent(
                processingActivityId = pa.paId,
                isEnabled = isEnabled
            )
        }
    }

    /**
     * Checks if consent has changed (used for consent expiration).
     * This compares the *calculated* final consent states.
     * `beforeExpiryConsents` holds the calculated state *if* the consent had not expired.
     */
    fun isConsentChanged(
        beforeState: ConsentStateResult,
        afterState: ConsentStateResult
    ): Boolean {
        // Compare the *actual effective PA* consents.
        // If beforeExpiryConsents is null (meaning no expiry occurred), compare beforeState's current consents.
        // If beforeExpiryConsents is populated, it represents the state *before* considering the expired record, so it can be compared directly.
        val effectiveBeforeConsents = beforeState.beforeExpiryConsents ?: beforeState.consentState.processingActivityConsents
        val effectiveAfterConsents = afterState.consentState.processingActivityConsents

        // This is map equality, so key order is irrelevant. A PA added or removed between the two
        // states counts as a change even if every shared value matches.
        val paConsentsChanged = effectiveBeforeConsents != effectiveAfterConsents

        // Also consider explicit state changes (e.g., going from explicit -> implicit)
        val explicitStatusChanged = beforeState.hasExplicitConsent != afterState.hasExplicitConsent

        // Consider changed if effective PA consents differ OR if the explicit/implicit status changed.
        // Tracker consents are derived from PA consents, so they are implicitly covered.
        return paConsentsChanged || explicitStatusChanged
    }

    /**
     * Exposes the ability to get the raw latest explicit consent, including expired state.
     */
    suspend fun getLatestExplicitConsent(consentExpiryDays: Int? = null): ExplicitConsentResult {
        // The expiry days are passed through unchanged, including null.
        return consentRepository.getLatestExplicitConsent(consentExpiryDays)
    }

    /**
     * Fetches the current Processing Activity consents.
     */
    suspend fun getCurrentProcessingActivityConsents(
        trackingTechnologies: List<TrackingTechnologyDto>,
        processingActivities: List<ProcessingActivityDto>,
        behaviorProperties: BehaviorProperties
    ): Map<String, Boolean> = withContext(Dispatchers.IO) {
        try {
            // Reuse getConsentState logic and extract PA consents
            val consentStateResult = getConsentState(
                trackingTechnologies = trackingTechnologies,
                processingActivities = processingActivities,
                behaviorProperties = behaviorProperties
            )
            // Return the calculated final PA consents from the main state result
            consentStateResult.consentState.processingActivityConsents
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Error getting current processing activity consents", e)
            logManager.error(TAG, "Error getting current processing activity consents", "getCurrentProcessingActivityConsents", throwable = e)
            emptyMap()
        }
    }

    /**
     * Overwrites local consent with cloud consent data.
     */
    suspend fun overwriteLocalConsent(
        cloudConsent: KnownUserConsentRecord,
        initData: InitializationData
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            SdkLogger.d(TAG, "Overwriting local consent with cloud data")

            val zenverexUserId = preferences.getZenverexUserId()
            val externalUserId = preferences.getExternalUserId()

            // Map cloud consent processing activities preserving PA-ID-level consent state
            val processingActivityConsents = cloudConsent.processingActivities.map { cloudPA ->
                val processingActivityDto = initData.processingActivities.results.find {
                    it.paId == cloudPA.processingActivityId
                }

                // If this PA is alwaysActive, ensure it's enabled regardless of cloud consent state
                val isAlwaysActive = processingActivityDto?.alwaysActive ?: false
                // Cloud PAs missing from initData keep their cloud value. Known alwaysActive PAs
                // are stored as true even if the cloud says false.
                val finalIsEnabled = if (isAlwaysActive) true else cloudPA.isEnabled

                ProcessingActivityConsent(
                    processingActivityId = cloudPA.processingActivityId,
                    isEnabled = finalIsEnabled
                )
            }

            // Get current mobile tracking setting
            val isMobileTrackerConsumed = !advertisingIdHelper.isLimitAdTrackingEnabled()

            // Create consent record
            val consentRecord = ConsentRecord(
                // Use the original consentRecordedTimestamp from cloud
                consentRecordedTimestamp = cloudConsent.consentRecordedTimestamp,
                tenant = initData.tenant,
                regionName = initData.regionName,
                userLocation = UserLocation(
                    state = "unknown",
                    country = initData.location.country,
                    region = initData.location.region ?: ""
                ),
                packageName = cloudConsent.packageName,
                processingActivities = processingActivityConsents,
                acceptedAll = cloudConsent.acceptedAll,
                rejectedAll = cloudConsent.rejectedAll,
                deviceName = userAgentBuilder.getDeviceName(),
                appId = initData.appId,
                appVersion = initData.appVersion,
                userAgent = initData.userAgent,
                deviceId = initData.deviceId,
                userId = zenverexUserId,
                externalUserId = externalUserId,
                agentVersion = cloudConsent.agentVersion,
                isMobileTrackerEnabled = isMobileTrackerConsumed
            )

            // Save to database
            val saveResult = consentRepository.saveConsent(consentRecord)
            // Sync is queued only after a successful local save, so a failed save never leaves a
            // queued record without a local copy.
            if (saveResult.isFailure) {
                return@withContext saveResult
            }

            // If device IDs differ, queue the consent record for device association
            // (newConsent = false).
            if (initData.deviceId != cloudConsent.deviceId) {
                SdkLogger.d(TAG, "Device IDs differ - queueing device association")
                consentRepository.queueConsentForSync(
                    consentRecord = consentRecord,
                    newConsent = false,
                    anonymizeIp = initData.behaviorProperties.anonymizeIp,
                    consentStorage = initData.behaviorProperties.consentStorage
                )
            }

            // This returns the save result whether or not queueing succeeded.
            saveResult

        } catch (e: Exception) {
            SdkLogger.e(TAG, "Error overwriting local consent with cloud data", e)
            logManager.error(TAG, "Error overwriting local consent with cloud data", "overwriteLocalConsent", throwable = e)
            Result.failure(ZenverexError.from(e, ErrorCode.DATABASE_ERROR))
        }
    }

    /**
     * Submits user consent.
     */
    suspend fun submitConsent(
        initData: InitializationData,
        processingActivityDecisions: Map<String, Boolean>,
        acceptedAll: Boolean = false,
        rejectedAll: Boolean = false
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Include consent IDs
            val zenverexUserId = preferences.getZenverexUserId()
            val externalUserId = preferences.getExternalUserId()

            // Map processing activity decisions to ProcessingActivityConsent DTOs
            val paConsents = processingActivityDecisions.map { (paId, decision) ->
                ProcessingActivityConsent(
                    processingActivityId = paId,
                    isEnabled = decision
                )
            }

            // Calculate isMobileTrackerConsumed based on Android Advertising ID
            // Android Advertising ID enabled (not LimitAdTracking) → isMobileTrackerConsumed = true
            // Android Advertising ID disabled (limitAdTracking on) → isMobileTrackerConsumed = false
            val isMobileTrackerConsumed = !advertisingIdHelper.isLimitAdTrackingEnabled()

            // Create consent record with current timestamp
            val consentRecord = ConsentRecord(
                consentRecordedTimestamp = DateUtils.currentTimeInEpochSeconds,
                tenant = initData.tenant,
                regionName = initData.regionName,
                userLocation = UserLocation(
                    state = "unknown",
                    country = initData.location.country,
                    region = initData.location.region ?: ""
                ),
                packageName = initData.packageName,
                processingActivities = paConsents,
                acceptedAll = acceptedAll,
                rejectedAll = rejectedAll,
                deviceName = userAgentBuilder.getDeviceName(),
                appId = initData.appId,
                appVersion = initData.appVersion,
                userAgent = initData.userAgent,
                deviceId = initData.deviceId,
                userId = zenverexUserId,
                externalUserId = externalUserId,
                agentVersion = userAgentBuilder.getSdkVersion(),
                isMobileTrackerEnabled = isMobileTrackerConsumed
            )

            // Save to database
            val saveResult = consentRepository.saveConsent(consentRecord)
            // A failed save returns before queueing, so nothing is sent for a record that was not
            // stored.
            if (saveResult.isFailure) {
                return@withContext saveResult
            }

            // Queue for sync (newConsent = true)
            consentRepository.queueConsentForSync(
                consentRecord = consentRecord,
                newConsent = true,
                anonymizeIp = initData.behaviorProperties.anonymizeIp,
                consentStorage = initData.behaviorProperties.consentStorage
            )

            // Success means the record was saved; the outcome of queueConsentForSync does not
            // affect it.
            Result.success(Unit)

        } catch (e: Exception) {
            SdkLogger.e(TAG, "Error saving user consent", e)
            logManager.error(TAG, "Error saving user consent", "submitConsent", throwable = e)
            // Any exception, including one from queueing after a successful save, is reported as
            // DATABASE_ERROR.
            Result.failure(ZenverexError.from(e, ErrorCode.DATABASE_ERROR))
        }
    }

    /**
     * Gets the set of Processing Activity IDs that should be blocked for consent
     * when Android Limit Ad Tracking is enabled.
     */
    private suspend fun getPAIdsToBlockForAdTracking(
        processingActivities: List<ProcessingActivityDto>,
        behaviorProperties: BehaviorProperties
    ): Set<String> {
        // With the switch off, Limit Ad Tracking never blocks anything and the device setting is
        // not read.
        if (!behaviorProperties.mobileTrackingIntegrationSwitch) {
            return emptySet() // Mobile tracking integration switch is OFF
        }

        // Only PAs flagged honorMobileTracking are candidates. The switch and this list are
        // checked before the device setting is read.
        val adTrackingPAs = behaviorProperties.mobileTrackingProcessingActivities.filter {
            it.honorMobileTracking
        }
        if (adTrackingPAs.isEmpty()) {
            return emptySet() // No PAs are configured to honor mobile tracking
        }

        // Check if Android Limit Ad Tracking is enabled
        val limitAdTrackingEnabled = advertisingIdHelper.isLimitAdTrackingEnabled()
        // Blocking applies only when the device has Limit Ad Tracking on. Otherwise model defaults
        // decide for PAs without a stored choice.
        if (!limitAdTrackingEnabled) {
            return emptySet() // LimitAdTracking is OFF - no blocking needed
        }

        // Only block PAs that are not alwaysActive (essential)
        val nonEssentialPAIDsFromProcessingActivities = processingActivities
            .filter { !it.alwaysActive }
            .map { it.paId }
            .toSet()

        // An ID is blocked only if it is both in the mobile tracking config and a non-alwaysActive
        // PA in processingActivities. Configured IDs absent from processingActivities are ignored.
        val paIdsToBlock = adTrackingPAs
            .map { it.id }
            .filter { nonEssentialPAIDsFromProcessingActivities.contains(it) }
            .toSet()

        if (paIdsToBlock.isNotEmpty()) {
            SdkLogger.d(TAG, "Blocking PAs due to Android Limit Ad Tracking: $paIdsToBlock")
        }

        return paIdsToBlock
    }

    /**
     * Maps PA consents to tracker consents.
     */
    private fun mapToTrackerConsents(
        paConsents: List<ProcessingActivityConsent>,
        trackingTechnologies: List<TrackingTechnologyDto>
    ): Map<String, ZenverexTrackerConsent> {
        return trackingTechnologies.associate { tracker ->
            val linkedPAIds = tracker.consentProcessingActivities
            // all() on an empty list is true, so a tracker with no linked PAs is always enabled. A
            // linked PA ID missing from paConsents counts as disabled, so one unknown ID disables
            // the tracker.
            val isEnabled = linkedPAIds.all { paId ->
                paConsents.find { it.processingActivityId == paId }?.isEnabled == true
            }

            tracker.sdkId to ZenverexTrackerConsent(
                trackerId = tracker.sdkId,
                trackerName = tracker.name,
                consented = isEnabled,
                processingActivities = linkedPAIds
            )
        }
    }
}
