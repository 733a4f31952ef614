package ai.zenverex.sdk.manager

import ai.zenverex.sdk.data.local.entity.ConsentRecord
import ai.zenverex.sdk.data.preferences.ZenverexPreferences
import ai.zenverex.sdk.data.remote.dto.KnownUserConsentRecord
import ai.zenverex.sdk.data.remote.dto.getTrackingTechnologies
import ai.zenverex.sdk.data.repository.ConsentRepository
import ai.zenverex.sdk.data.repository.ExplicitConsentResult
import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.domain.model.ConsentUpdateSource
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.util.DateUtils
import ai.zenverex.sdk.util.LogManager
import ai.zenverex.sdk.util.SdkLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthenticationManager(
    private val consentRepository: ConsentRepository,
    private val consentManager: ConsentManager,
    private val initializationManager: InitializationManager,
    private val preferences: ZenverexPreferences,
    internal val logManager: LogManager,
    private val consentUpdateNotifier: ConsentUpdateNotifier
) {
    companion object {
        private const val TAG = "AuthenticationManager"
    }

    private fun getValidCloudConsent(
        consents: List<KnownUserConsentRecord>,
        consentExpiryDays: Int?
    ): KnownUserConsentRecord? {
        // Only the first record in the response is considered, and an empty list counts as no
        // cloud consent.
        val cloudConsent = consents.firstOrNull() ?: return null
        if (consentExpiryDays != null) {
            // Days become seconds, e.g. 30 days adds 30 * 86,400 = 2,592,000 seconds to the
            // recorded timestamp. SECONDS_PER_DAY is a Long, so the product cannot overflow Int.
            val expiryTimestamp = cloudConsent.consentRecordedTimestamp + (consentExpiryDays * DateUtils.SECONDS_PER_DAY)
            val currentTimestamp = DateUtils.currentTimeInEpochSeconds
            // The check is strict, so a consent is still valid in the exact second it reaches
            // expiry.
            if (currentTimestamp > expiryTimestamp) {
                SdkLogger.d(TAG, "Cloud consent has expired, treating as no cloud consent")
                return null
            }
        }
        return cloudConsent
    }

    /**
     * Called when the app user logs in so that the SDK can tie the consent to a known user.
     */
    suspend fun onLogin(
        externalUserId: String,
        onSuccess: (ConsentState, Boolean) -> Unit,
        onFailure: (ZenverexError) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            try {
                val initData = initializationManager.getInitializationData()
                    ?: run {
                        val errorMessage = "onLogin called before SDK initialization"
                        SdkLogger.e(TAG, errorMessage)
                        logManager.warn(TAG, errorMessage, "onLogin")
                        withContext(Dispatchers.Main) {
                            onFailure(
                                ZenverexError(
                                    ErrorCode.INITIALIZATION_FAILED,
                                    errorMessage
                                )
                            )
                        }
                        // This leaves the IO block, so onSuccess is never called after this
                        // failure.
                        return@withContext
                    }

                // This is captured before any reconciliation so isConsentChanged can compare it
                // with the state afterwards.
                val beforeState = consentManager.getConsentState(
                    initData.trackingTechnologies.getTrackingTechnologies(),
                    initData.processingActivities.results,
                    initData.behaviorProperties
                )

                // With consentStorage off, neither the external id nor the local consent is
                // touched, and the login still reports success.
                if (initData.behaviorProperties.consentStorage) {
                    val applyConsentResult = applyAuthenticatedConsent(externalUserId, initData)
                    applyConsentResult.exceptionOrNull()?.let { error ->
                        withContext(Dispatchers.Main) {
                            // The only failure applyAuthenticatedConsent returns wraps a
                            // ZenverexError, so this cast holds. Any other exception propagates to
                            // the catch below instead.
                            onFailure(error as ZenverexError)
                        }
                        SdkLogger.e(TAG, "onLogin: applyAuthenticatedConsent failed")
                        logManager.error(TAG, "onLogin: applyAuthenticatedConsent failed", "onLogin")
                        return@withContext
                    }
                } else {
                    SdkLogger.d(TAG, "onLogin: consentStorage is disabled, skipping applyAuthenticatedConsent")
                }

                val afterState = consentManager.getConsentState(
                    initData.trackingTechnologies.getTrackingTechnologies(),
                    initData.processingActivities.results,
                    initData.behaviorProperties
                )

                // Check if consent changed and notify listeners
                val isConsentChanged = consentManager.isConsentChanged(beforeState, afterState)

                SdkLogger.d(TAG, "onLogin successful, isConsentChanged=$isConsentChanged")

                if (isConsentChanged) {
                    consentUpdateNotifier.notifyConsentUpdate(
                        afterState.consentState,
                        ConsentUpdateSource.ON_LOGIN
                    )
                }

                // Both callbacks always run on the main dispatcher, after listeners have been
                // notified.
                withContext(Dispatchers.Main) {
                    onSuccess(afterState.consentState, isConsentChanged)
                }
            } catch (e: Exception) {
                SdkLogger.e(TAG, "onLogin failed", e)
                logManager.error(TAG, "onLogin failed", "onLogin", throwable = e)
                withContext(Dispatchers.Main) {
                    onFailure(ZenverexError.from(e))
                }
            }
        }
    }

    private suspend fun applyAuthenticatedConsent(
        externalUserId: String,
        initData: InitializationData
    ): Result<Unit> {

        // Only execute login if the user is not already logged in
        val loggedInExternalUserId = preferences.getExternalUserId()
        // A repeated login with the stored id does no fetch and changes no consent.
        if (loggedInExternalUserId == externalUserId) {
            SdkLogger.d(TAG, "applyAuthenticatedConsent: externalUserId $externalUserId is already logged-in, skipping login flow")
            return Result.success(Unit)
        }
        val response = consentRepository.getKnownUserConsent(
            appId = initData.appId,
            appVersion = initData.appVersion,
            externalUserId = externalUserId
        )

        if (response == null) {
            val errorMessage = "Failed to fetch user consent from server"
            SdkLogger.e(TAG, errorMessage)
            logManager.error(TAG, errorMessage, "applyAuthenticatedConsent")
            return Result.failure(ZenverexError(ErrorCode.NETWORK_ERROR, errorMessage))
        }
        // The id is stored only once the fetch succeeded, so a retry after a failed fetch runs the
        // whole flow again.
        preferences.setExternalUserId(externalUserId)

        // Store zenverexUserId from response header
        val zenverexUserId = response.zenverexUserId
        if (zenverexUserId != null) {
            preferences.setZenverexUserId(zenverexUserId)
        } else {
            SdkLogger.w(TAG, "No zenverexUserId in response header")
        }

        // Reconcile the latest local explicit consent with the cloud consent;
        // the local consent counts as anonymous when it has no externalUserId

        val consentExpiryDays = initData.behaviorProperties.consentExpiry

        val localExplicitConsent = getLocalExplicitConsent(consentExpiryDays)
        // Only the latest explicit consent is considered. It counts as anonymous only when it has
        // no externalUserId, so consent tied to any user never gets promoted.
        var localAnonymousConsent = if(localExplicitConsent?.externalUserId == null) localExplicitConsent else null

        val cloudConsent = getValidCloudConsent(response.consents, consentExpiryDays)

        if (cloudConsent == null && localAnonymousConsent == null) {
            // SCENARIO 1: No cloud consent, no local anonymous consent
            // Required Action: Require User To Re-Consent
            SdkLogger.d(TAG, "Scenario 1: No cloud consent, no local anonymous consent")

            // Here any local explicit consent belongs to some user, since anonymous consent is
            // null. It is deleted so the new user does not inherit it.
            if (localExplicitConsent != null) {
                SdkLogger.d(TAG, "Cloud consent is not present and the device has consent for user ${localExplicitConsent.externalUserId}, requiring user to re-consent. Clearing local consent.")
                consentRepository.deleteLocalConsent()
            }

        } else if (cloudConsent == null && localAnonymousConsent != null) {
            // SCENARIO 2: No cloud consent, has local anonymous consent
            // Required Action: Promote local anonymous user consent into an explicit user consent and push to server
            SdkLogger.d(TAG, "Scenario 2: No cloud consent, has local anonymous consent")
            promoteLocalAnonymousConsentToAuthenticatedConsent(
                externalUserId,
                localAnonymousConsent,
                zenverexUserId,
                initData
            )
        } else if (cloudConsent != null && localAnonymousConsent == null) {
            // SCENARIO 3: Has cloud consent, no local anonymous consent
            // Required Action: Store Cloud Consent Locally
            SdkLogger.d(TAG, "Scenario 3: Has cloud consent, no local anonymous consent")
            // Overwrite existing local consent with cloud consent
            consentManager.overwriteLocalConsent(cloudConsent, initData)

        } else if (cloudConsent != null && localAnonymousConsent != null) {
            // SCENARIO 4: Has cloud consent, has local anonymous consent
            SdkLogger.d(TAG, "Scenario 4: Has cloud consent, has local anonymous consent")
            // Determine which source is newer by timestamp
            if (cloudConsent.consentRecordedTimestamp > localAnonymousConsent.consentRecordedTimestamp) {
                // Scenario 4A: Cloud is newer than local anonymous consent
                // Required Action: Overwrite any existing local anonymous consent with the cloud consent
                SdkLogger.d(TAG, "Cloud consent is newer than local anonymous consent, overwriting local")
                consentManager.overwriteLocalConsent(cloudConsent, initData)
            } else {
                // Scenario 4B: Local anonymous consent is newer or equal
                // Required Action: Promote local anonymous user consent into an explicit user consent and push to server
                SdkLogger.d(TAG, "Local anonymous consent is newer than cloud consent, promoting local")
                // Equal timestamps land here, so ties favour the local consent over the cloud one.
                promoteLocalAnonymousConsentToAuthenticatedConsent(
                    externalUserId,
                    localAnonymousConsent,
                    zenverexUserId,
                    initData
                )
            }
        }

        return Result.success(Unit)
    }

    /**
     * Expired and NotFound both yield null, so callers cannot tell them apart.
     */
    private suspend fun getLocalExplicitConsent(consentExpiryDays: Int?): ConsentRecord? {
        val localExplicitConsentResult = consentRepository.getLatestExplicitConsent(consentExpiryDays)
        return when (localExplicitConsentResult) {
            is ExplicitConsentResult.Found -> localExplicitConsentResult.consent
            is ExplicitConsentResult.NotFound -> { null }
            is ExplicitConsentResult.Expired -> { null }
        }
    }
    


    private suspend fun promoteLocalAnonymousConsentToAuthenticatedConsent(
        externalUserId: String,
        localAnonymousConsent: ConsentRecord,
        zenverexUserId: String?,
        initData: InitializationData
    ) {
        SdkLogger.d(TAG, "Promoting local anonymous consent to user $externalUserId")
        // Choices and the recorded timestamp are kept, and only the ids are attached.
        // zenverexUserId may be null when the response header lacked it.
        val updatedConsent = localAnonymousConsent.copy(
            externalUserId = externalUserId,
            userId = zenverexUserId,
        )
        // The consent is saved locally before it is queued, so local state is already promoted
        // even if the sync never happens.
        consentRepository.saveConsent(updatedConsent)
        consentRepository.queueConsentForSync(
            consentRecord = updatedConsent,
            newConsent = true,
            anonymizeIp = initData.behaviorProperties.anonymizeIp,
            consentStorage = initData.behaviorProperties.consentStorage
        )
    }

    /**
     * Called when the app user logs out.
     */
    suspend fun onLogout() {
        withContext(Dispatchers.IO) {
            try {
                SdkLogger.d(TAG, "onLogout: Clearing user IDs")

                // Clear all user IDs
                preferences.clearExternalUserId()
                // Consent rows keep their externalUserId, so a later login never treats them as
                // anonymous consent.
                preferences.clearZenverexUserId()

                // IMPORTANT: Do NOT delete consent rows

                SdkLogger.d(TAG, "onLogout: User IDs cleared, local consent retained")

            } catch (e: Exception) {
                SdkLogger.e(TAG, "onLogout failed", e)
                logManager.error(TAG, "Logout failed with exception", "onLogout", throwable = e)
            }
        }
    }

    /**
     * Null means either no logged-in user or a failed read.
     */
    suspend fun getCurrentUserId(): String? = withContext(Dispatchers.IO) {
        try {
            preferences.getExternalUserId()
        } catch (e: Exception) {
            SdkLogger.e(TAG, "getCurrentUserId failed", e)
            logManager.error(TAG, "getCurrentUserId failed", "getCurrentUserId", throwable = e)
            null
        }
    }

    /**
     * Called during app start to sync consent from cloud to local if user is logged in.
     *
     * This should be called after SDK initialization to ensure consent is up to date from cloud.
     */
    suspend fun syncOnAppStart(configExternalUserId: String? = null) = withContext(Dispatchers.IO) {
        // These are declared outside the try so the catch can still notify when an overwrite
        // happened before a failure.
        var beforeState: ConsentStateResult? = null
        var initData: InitializationData? = null
        try {
            // Get initialization data to access backend config
            initData = initializationManager.getInitializationData()
                ?: run {
                    SdkLogger.w(TAG, "syncOnAppStart: SDK not initialized, skipping consent sync")
                    return@withContext
                }

            if (!initData.behaviorProperties.consentStorage) {
                SdkLogger.d(TAG, "syncOnAppStart: consentStorage is disabled, skipping consent sync")
                return@withContext
            }

            val loggedInUserId = preferences.getExternalUserId()
            // A config id that differs from the stored one goes through the full onLogin flow,
            // which does its own change notification. Only failures are logged, and success is
            // ignored.
            if(configExternalUserId != null && loggedInUserId != configExternalUserId) {
                SdkLogger.d(TAG, "syncOnAppStart: externalUserId in config differs from stored, performing login")
                this@AuthenticationManager.onLogin(
                    configExternalUserId,
                    { _, _ -> },
                    { error ->
                        logManager.error(TAG, "syncOnAppStart: login failed", "syncOnAppStart", throwable = error)
                    }
                )
                // This return skips the cloud fetch below, since onLogin has already reconciled.
                return@withContext
            } else if (loggedInUserId == null) {
                // Check if user is logged in
                SdkLogger.d(TAG, "syncOnAppStart: User not logged in, skipping consent sync")
                return@withContext
            }

            SdkLogger.d(TAG, "syncOnAppStart: User logged in, fetching cloud consent")

            val response = consentRepository.getKnownUserConsent(
                appId = initData.appId,
                appVersion = initData.appVersion,
                externalUserId = loggedInUserId
            )

            if (response == null) {
                SdkLogger.w(TAG, "syncOnAppStart: Failed to fetch cloud consent, skipping consent sync")
                return@withContext
            }

            val consentExpiryDays = initData.behaviorProperties.consentExpiry
            val cloudConsent = getValidCloudConsent(response.consents, consentExpiryDays)

            if (cloudConsent == null) {
                SdkLogger.d(TAG, "syncOnAppStart: No valid cloud consent found, skipping consent sync")
                return@withContext
            }

            // beforeState is set only once a valid cloud consent exists, so the earlier returns
            // never trigger a notification.
            beforeState = consentManager.getConsentState(
                initData.trackingTechnologies.getTrackingTechnologies(),
                initData.processingActivities.results,
                initData.behaviorProperties
            )

            val localExplicitConsent = getLocalExplicitConsent(consentExpiryDays)

            // Unlike onLogin, consent of any user counts here, anonymous or not.
            if (localExplicitConsent == null) {
                SdkLogger.d(TAG, "syncOnAppStart: No local consent, saving cloud consent")
                consentManager.overwriteLocalConsent(cloudConsent, initData)
            } else if (cloudConsent.consentRecordedTimestamp <= localExplicitConsent.consentRecordedTimestamp) {
                SdkLogger.d(TAG, "syncOnAppStart: Local consent is newer or same, keeping local")
            } else {
                SdkLogger.d(TAG, "syncOnAppStart: Cloud consent is newer, overwriting local consent")
                consentManager.overwriteLocalConsent(cloudConsent, initData)
            }

            notifyIfConsentChanged(beforeState, initData)

        } catch (e: Exception) {
            val errorMessage = "syncOnAppStart failed (non-fatal)"
            SdkLogger.e(TAG, errorMessage, e)
            logManager.warn(TAG, errorMessage, "syncOnAppStart", throwable = e)
            // Notification happens only if the failure came after beforeState was captured.
            notifyIfConsentChanged(beforeState, initData)
        }
    }

    private suspend fun notifyIfConsentChanged(beforeState: ConsentStateResult?, initData: InitializationData?) {
        if (beforeState != null && initData != null) {
            val afterState = consentManager.getConsentState(
                initData.trackingTechnologies.getTrackingTechnologies(),
                initData.processingActivities.results,
                initData.behaviorProperties
            )
            if (consentManager.isConsentChanged(beforeState, afterState)) {
                SdkLogger.d(TAG, "syncOnAppStart: Consent changed, notifying listeners")
                consentUpdateNotifier.notifyConsentUpdate(
                    afterState.consentState,
                    ConsentUpdateSource.ON_LOGIN
                )
            }
        }
    }
}
