package ai.zenverex.sdk.worker

import ai.zenverex.sdk.ZenverexCmp
import ai.zenverex.sdk.data.local.entity.SyncStatus
import ai.zenverex.sdk.data.remote.dto.ConsentSubmissionRequest
import ai.zenverex.sdk.network.NetworkUnavailableException
import ai.zenverex.sdk.util.SdkLogger
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Worker for syncing queued consent records to the server.
 * Reads the queue from preferences, submits each record that is due and keeps failed ones for retry.
 * Uses a Mutex to ensure only one sync operation runs at a time.
 */
class ConsentSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        const val WORK_NAME = "consent_sync_work"
        const val TAG = "ConsentSyncWorker"
        /**
         * runAttemptCount starts at 0, so the sync itself runs for attempts 0 through 3 at most.
         */
        private const val MAX_WORKER_ATTEMPTS = 4 // Worker-level max attempts
        // Base backoff in milliseconds (1 minute)
        const val BASE_BACKOFF_MS = 60 * 1000L

        // Mutex to ensure only one sync operation runs at a time
        private val syncMutex = Mutex()
    }

    /**
     * Determines if a record should be retried based on its retry count and last attempt timestamp.
     */
    private fun shouldRetry(retryCount: Int, lastAttemptTimestamp: Long?): Boolean {
        // If no previous attempt, always retry
        if (lastAttemptTimestamp == null) return true

        // Calculate next delay using exponential backoff
        // 1st retry: 1 min, 2nd: 2 min, 3rd: 4 min, etc. up to 2^20 min
        val delayMs = BASE_BACKOFF_MS * (1 shl minOf(retryCount, 20))
        // The shift is capped at 20 so it cannot overflow, and 60,000 × 2^20 still fits in a Long.
        // A retryCount of 0 waits 1 minute, and a retryCount of 3 waits 8 minutes.
        val currentTime = System.currentTimeMillis()
        val timeElapsed = currentTime - lastAttemptTimestamp

        // If the clock moved backwards, the elapsed time is negative and the record is not due
        // yet.
        return timeElapsed >= delayMs
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Check if worker has exceeded max attempts (using WorkManager's built-in attempt tracking)
        if (runAttemptCount >= MAX_WORKER_ATTEMPTS) {
            val message = "Worker exceeded max attempts ($runAttemptCount), failing. Any failed or pending records will be retried in next periodic attempt."
            SdkLogger.w(TAG, message)
            ZenverexCmp.container?.logManager?.warn(TAG, message, "doWork")
            return@withContext Result.failure()
        }

        // Use mutex to ensure only one sync operation runs at a time
        return@withContext syncMutex.withLock {
            // The mutex lives in the companion object, so it is shared by every worker in this
            // process. This stops two runs from each loading the queue and then overwriting the
            // other's saved result.
            doSyncWork()
        }
    }

    private suspend fun doSyncWork(): Result {
        val container = ZenverexCmp.container ?: run {
            SdkLogger.w(TAG, "SDK not initialized, skipping consent sync")
            // Returning retry gives the container time to be created before the next attempt.
            return Result.retry()
        }

        val consentRepository = container.consentRepository
        val preferences = container.preferences
        val apiService = container.apiService
        val moshi = container.moshi
        val networkUtils = container.networkUtils

        try {
            if (!networkUtils.isNetworkAvailable()) {
                // Returning retry here also raises runAttemptCount toward MAX_WORKER_ATTEMPTS.
                return Result.retry()
            }

            val queuedConsents = preferences.getConsentQueue()
            if (queuedConsents.isEmpty()) {
                return Result.success()
            }

            var successCount = 0
            var failureCount = 0
            // This copy keeps the same positions as queuedConsents, so the updates by index below
            // line up with the original records.
            val updatedQueuedConsents = queuedConsents.toMutableList()

            for (i in queuedConsents.indices) {
                val queuedConsent = queuedConsents[i]

                // Skip if not ready for retry
                if (!shouldRetry(queuedConsent.retryCount, queuedConsent.lastAttemptTimestamp)) {
                    // Records that are not due stay unchanged in the copy and are saved back as
                    // they are.
                    continue
                }

                try {
                    val adapter = moshi.adapter(ConsentSubmissionRequest::class.java)
                    val consentRequest = adapter.fromJson(queuedConsent.jsonPayload)
                    
                    // An unparseable payload is kept and counted as a failure, so it is retried
                    // with backoff instead of being dropped.
                    if (consentRequest == null) {
                        SdkLogger.d(TAG, "Invalid JSON payload for consent id=${queuedConsent.id}")
                        updatedQueuedConsents[i] = queuedConsent.copy(
                            retryCount = queuedConsent.retryCount + 1,
                            syncStatus = SyncStatus.FAILED,
                            lastError = "Invalid JSON payload",
                            lastAttemptTimestamp = System.currentTimeMillis()
                        )
                        failureCount++
                        continue
                    }
                    
                    val response = apiService.submitConsent(consentRequest)
                    
                    if (response.isSuccessful) {
                        SdkLogger.d(TAG, "Successfully synced consent id=${queuedConsent.id}")
                        // SYNCED entries are removed from the queue before saving, so this status
                        // never reaches preferences.
                        updatedQueuedConsents[i] = queuedConsent.copy(syncStatus = SyncStatus.SYNCED)
                        successCount++
                    } else {
                        val errorMessage = "Failed to sync consent id=${queuedConsent.id}, HTTP ${response.code()}: ${response.message()}"
                        SdkLogger.e(TAG, errorMessage)
                        container.logManager.error(TAG, errorMessage, "doSyncWork")
                        updatedQueuedConsents[i] = queuedConsent.copy(
                            retryCount = queuedConsent.retryCount + 1,
                            syncStatus = SyncStatus.FAILED,
                            lastError = "HTTP ${response.code()}: ${response.message()}",
                            lastAttemptTimestamp = System.currentTimeMillis()
                        )
                        failureCount++
                    }
                } catch (e: NetworkUnavailableException) {
                    // This more specific case is caught before the general Exception handler so it
                    // gets its own message.
                    SdkLogger.d(TAG, "Cannot sync consent id=${queuedConsent.id} as network is not available")
                    updatedQueuedConsents[i] = queuedConsent.copy(
                        retryCount = queuedConsent.retryCount + 1,
                        syncStatus = SyncStatus.FAILED,
                        lastError = "Network unavailable",
                        lastAttemptTimestamp = System.currentTimeMillis()
                    )
                    failureCount++
                    continue
                } catch (e: Exception) {
                    SdkLogger.e(TAG, "Exception syncing consent id=${queuedConsent.id}", e)
                    container.logManager.error(TAG, "Exception syncing consent id=${queuedConsent.id}", "doSyncWork", throwable = e)
                    updatedQueuedConsents[i] = queuedConsent.copy(
                        retryCount = queuedConsent.retryCount + 1,
                        syncStatus = SyncStatus.FAILED,
                        lastError = e.message ?: "Unknown error",
                        lastAttemptTimestamp = System.currentTimeMillis()
                    )
                    failureCount++
                }
            }

            // Cleanup synced records and update the queue in preferences
            val filteredQueue = updatedQueuedConsents.filter { it.syncStatus != SyncStatus.SYNCED }
            // Consents queued while this run was syncing are not in its snapshot, so they are kept.
            consentRepository.queueMutex.withLock {
                val queuedMeanwhile = preferences.getConsentQueue().filter { current -> queuedConsents.none { it.id == current.id } }
                preferences.saveConsentQueue(filteredQueue + queuedMeanwhile)
            }

            // Report records that have been failing for too long. This runs after the save, so the
            // reported marks it writes are not overwritten by this run's snapshot.
            consentRepository.reportOldFailedConsents(7)

            if (failureCount > 0) {
                SdkLogger.d(TAG, "Consent sync completed with $successCount successes and $failureCount failures")
            } else {
                SdkLogger.d(TAG, "Consent sync completed successfully with $successCount records synced")
            }

            // Any success makes the run succeed, and the failed records wait out their backoff on
            // a later run. If nothing was due, both counts are 0 and the run also succeeds.
            return if (failureCount == 0) {
                Result.success()
            } else if (successCount > 0) {
                // Partial success
                Result.success()
            } else {
                // All failed - retry later
                Result.retry()
            }
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Exception in ConsentSyncWorker", e)
            container.logManager.error(TAG, "Exception in ConsentSyncWorker", "doSyncWork", throwable = e)
            // The queue is not saved on this path, so every record keeps its state from before
            // this run.
            return Result.failure()
        }
    }
}
