package ai.zenverex.sdk.data.repository

import ai.zenverex.sdk.data.local.entity.ConsentRecord
import ai.zenverex.sdk.data.local.entity.QueuedConsent
import ai.zenverex.sdk.data.local.entity.SyncStatus
import ai.zenverex.sdk.data.preferences.ZenverexPreferences
import ai.zenverex.sdk.data.remote.api.ZenverexApiService
import ai.zenverex.sdk.data.remote.dto.ConsentSubmissionRequest
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.network.NetworkUnavailableException
import ai.zenverex.sdk.util.DateUtils
import ai.zenverex.sdk.util.LogManager
import ai.zenverex.sdk.util.SdkLogger
import ai.zenverex.sdk.worker.WorkManagerScheduler
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Repository for managing consent record operations (CRUD and backend sync).
 * Implements offline-first pattern with local storage and background sync queue.
 * This class also includes functionality to fetch the latest known user consent.
 */
class ConsentRepository(
    private val preferences: ZenverexPreferences,
    private val apiService: ZenverexApiService,
    private val moshi: Moshi,
    private val logManager: LogManager,
    private val workManagerScheduler: WorkManagerScheduler
) {
    /**
     * Guards every read-modify-write of the consent queue held in preferences. Without it,
     * concurrent enqueue and report calls could each read the same list, and one save would drop
     * the other's change. It only covers callers that share this instance.
     */
    internal val queueMutex = Mutex()

    /**
     * Save a consent record to local storage
     */
    suspend fun saveConsent(consentRecord: ConsentRecord): Result<Unit> {
        // Preference access may touch disk, so it runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                preferences.saveConsentRecord(consentRecord)
                Result.success(Unit)
            } catch (e: Exception) {
                SdkLogger.e(TAG, "Failed to save consent record", e)
                logManager.error(TAG, "Failed to save consent record", "saveConsent", throwable = e)
                Result.failure(
                    ZenverexError(
                        code = ErrorCode.DATABASE_ERROR,
                        message = "Failed to save consent: ${e.message}",
                        cause = e
                    )
                )
            }
        }
    }

    /**
     * Get the latest consent record from local storage, optionally validating against consent expiry.
     * 
     * @param consentExpiryDays Maximum age of consent in days. If null, no expiry check is performed.
     * @return ExplicitConsentResult containing the consent state (Found, Expired, or NotFound)
     */
    suspend fun getLatestExplicitConsent(consentExpiryDays: Int? = null): ExplicitConsentResult {
        return withContext(Dispatchers.IO) {
            try {
                val consent = preferences.getConsentRecord()
                if (consent == null) {
                    return@withContext ExplicitConsentResult.NotFound
                }
                
                // Check if consent is expired (only if expiry period is specified)
                if (consentExpiryDays != null && isConsentExpired(consent, consentExpiryDays)) {
                    SdkLogger.d(TAG, "Consent has expired, deleting from local storage")
                    // Expired carries the record read before deletion, so callers still get its
                    // contents. The Result of the delete is not inspected here.
                    deleteLocalConsent()
                    return@withContext ExplicitConsentResult.Expired(consent)
                }
                
                ExplicitConsentResult.Found(consent)
            } catch (e: Exception) {
                SdkLogger.e(TAG, "Failed to get consent record", e)
                logManager.error(TAG, "Failed to read latest consent record", "getLatestExplicitConsent", throwable = e)
                // A read failure is reported as NotFound, which callers cannot tell apart from
                // having no stored consent.
                ExplicitConsentResult.NotFound
            }
        }
    }
    
    /**
     * Check if a consent has expired based on the expiry period
     */
    private fun isConsentExpired(consent: ConsentRecord, consentExpiryDays: Int): Boolean {
        // The recorded timestamp is in epoch seconds. SECONDS_PER_DAY is a Long, so large day
        // counts cannot overflow Int. For example, 30 days adds 2,592,000 seconds.
        val consentExpiryTime = consent.consentRecordedTimestamp + (consentExpiryDays * DateUtils.SECONDS_PER_DAY)
        val currentTime = DateUtils.currentTimeInEpochSeconds
        // The comparison is strict, so consent is still valid during the exact expiry second.
        return currentTime > consentExpiryTime
    }

    /**
     * Queue a consent record for sync to the backend.
     * Adds the request to a queue rather than overwriting existing queued requests.
     *
     * @param consentRecord The consent record to queue (contains all consent data)
     * @param newConsent Whether this is a new consent (true) or revocation (false)
     * @param anonymizeIp Whether to anonymize the IP address (default: true)
     * @param consentStorage Whether consent storage is enabled (default: true)
     * @param triggerImmediateConsentSync Whether to schedule an immediate sync after queueing (default: true)
     * @return Result indicating success or failure
     */
    suspend fun queueConsentForSync(
        consentRecord: ConsentRecord, 
        newConsent: Boolean, 
        anonymizeIp: Boolean = true,
        consentStorage: Boolean = true,
        triggerImmediateConsentSync: Boolean = true
    ): Result<Unit> {
        return withContext(Dispatchers.IO) {
            // With storage disabled, nothing is queued and no sync is triggered, yet success is
            // still returned.
            if (!consentStorage) {
                SdkLogger.d(TAG, "Consent sync disabled, skipping queue request")
                return@withContext Result.success(Unit)
            }

            try {
                // Create API request from consent record
                val request =
                    ConsentSubmissionRequest.fromConsentRecord(consentRecord, newConsent, anonymizeIp)

                // Serialize request to JSON for storage
                val adapter = moshi.adapter(ConsentSubmissionRequest::class.java)
                // The request is stored as JSON so the queue persists the exact submission body
                // for later sync.
                val jsonPayload = adapter.toJson(request)

                // Create queued consent item
                val queuedConsent = QueuedConsent(
                    id = java.util.UUID.randomUUID().toString(),
                    queuedAt = System.currentTimeMillis(),
                    retryCount = 0,
                    syncStatus = SyncStatus.PENDING,
                    lastError = null,
                    jsonPayload = jsonPayload
                )

                // Add to queue with mutex protection
                queueMutex.withLock {
                    // New entries are appended, never replacing earlier ones. Each entry gets a
                    // fresh UUID, so queuing the same record twice leaves two entries.
                    val currentQueue = preferences.getConsentQueue().toMutableList()
                    currentQueue.add(queuedConsent)
                    preferences.saveConsentQueue(currentQueue)
                }

                // The sync is scheduled after the lock is released, so the worker can take the
                // mutex without waiting on this call.
                if (triggerImmediateConsentSync) {
                    workManagerScheduler.triggerImmediateConsentSync()
                }
                Result.success(Unit)
            } catch (e: Exception) {
                SdkLogger.e(TAG, "Failed to queue consent for sync", e)
                logManager.error(TAG, "Failed to queue consent for backend sync", "queueConsentForSync", metadata = mapOf("newConsent" to newConsent.toString()), throwable = e)
                Result.failure(
                    ZenverexError(
                        code = ErrorCode.DATABASE_ERROR,
                        message = "Failed to queue consent for sync: ${e.message}",
                        cause = e
                    )
                )
            }
        }
    }

    /**
     * Fetch the latest known consent for an externalUserId directly from the API.
     * This is a direct network call and does not interact with the local consent queue.
     *
     * @param externalUserId The user ID for which the latest consent MUST be fetched.
     * @return ConsentResponse object containing the latest consent data from the backend, or null if not successful
     */
    suspend fun getKnownUserConsent(appId: String, appVersion: String, externalUserId: String): ConsentResponse? {
        return withContext(Dispatchers.IO) {
            try {
                // Make API call to fetch the latest consent for the user
                val response = apiService.getKnownUserConsent(appId, appVersion, externalUserId)

                // A missing header leaves zenverexUserId null, and a missing body yields empty
                // results. Either way, a successful HTTP response still returns a non-null
                // ConsentResponse.
                if (response.isSuccessful) {
                    val zenverexUserId = response.headers()["x-zenverex-consent-user-id"]
                    val bodyResults = response.body()?.results ?: emptyList()
                    ConsentResponse(zenverexUserId, bodyResults)
                } else {
                    SdkLogger.e(
                        TAG,
                        "API error when getting latest consent for external user id $externalUserId: ${response.code()} - ${response.message()}"
                    )
                    logManager.error(TAG, "API error getting known user consent", "getKnownUserConsent", metadata = mapOf("httpCode" to response.code().toString(), "httpMessage" to response.message()))
                    return@withContext null
                }
            } catch (e: NetworkUnavailableException) {
                SdkLogger.d(
                    TAG,
                    "Cannot fetch known user consent for external user id $externalUserId as network is not available"
                )
                null
            } catch (e: Exception) {
                SdkLogger.e(
                    TAG,
                    "Exception when getting latest consent for external user id $externalUserId: ${e.message}",
                    e
                )
                logManager.error(TAG, "Exception when getting latest consent for external user id $externalUserId", "getKnownUserConsent", throwable = e)
                null
            }
        }
    }

    /**
     * Delete local consent data
     */
    suspend fun deleteLocalConsent(): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                preferences.clearConsentRecord()
                Result.success(Unit)
            } catch (e: Exception) {
                SdkLogger.e(TAG, "Failed to delete local consent", e)
                logManager.error(TAG, "Failed to delete local consent", "deleteLocalConsent", throwable = e)
                Result.failure(
                    ZenverexError(
                        code = ErrorCode.DATABASE_ERROR,
                        message = "Failed to delete local consent: ${e.message}",
                        cause = e
                    )
                )
            }
        }
    }

    /**
     * Report old failed queued consents that should be reported to Zenverex.
     * Each reported consent is marked as reported in the queue.
     */
    suspend fun reportOldFailedConsents(retentionDays: Int = 7): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                val currentTime = System.currentTimeMillis()
                // The queue's queuedAt is in milliseconds, so retention is converted to ms in
                // Long. The default of 7 days gives 604,800,000 ms.
                val retentionMs = retentionDays * DateUtils.MILLIS_PER_DAY
                val cutoffTime = currentTime - retentionMs

                queueMutex.withLock {
                    val currentQueue = preferences.getConsentQueue()
                    
                    var queueModified = false
                    // Only FAILED entries that are older than the cutoff and not yet reported are
                    // logged. Marking them reported keeps later runs from logging them again.
                    val newQueue = currentQueue.map { consent ->
                        if (
                            consent.syncStatus == SyncStatus.FAILED && 
                            consent.queuedAt < cutoffTime && 
                            !consent.reported
                        ) {
                            // Logged under the ConsentSyncWorker tag rather than TAG. The metadata
                            // includes the full serialized payload, and null fields are sent as
                            // empty strings.
                            logManager.error(
                                "ConsentSyncWorker", 
                                "Failed consent sync exceeded retention period", 
                                "reportOldFailedConsents", 
                                metadata = mapOf(
                                    "consentId" to consent.id,
                                    "queuedAt" to consent.queuedAt.toString(),
                                    "retryCount" to consent.retryCount.toString(),
                                    "lastError" to (consent.lastError ?: ""),
                                    "lastAttemptTimestamp" to (consent.lastAttemptTimestamp?.toString() ?: ""),
                                    "jsonPayload" to consent.jsonPayload
                                )
                            )
                            queueModified = true
                            consent.copy(reported = true)
                        } else {
                            consent
                        }
                    }

                    // The queue is rewritten only when an entry changed, so a run with nothing to
                    // report does no write.
                    if (queueModified) {
                        preferences.saveConsentQueue(newQueue)
                    }
                }

                Result.success(Unit)
            } catch (e: Exception) {
                SdkLogger.e(TAG, "Failed to report old failed queued consents", e)
                logManager.error(TAG, "Failed to report old failed queued consents", "reportOldFailedConsents", throwable = e)
                // Unlike the other methods, the raw exception is returned without being wrapped in
                // a ZenverexError.
                Result.failure(e)
            }
        }
    }

    companion object {
        private const val TAG = "ConsentRepository"
    }
}
