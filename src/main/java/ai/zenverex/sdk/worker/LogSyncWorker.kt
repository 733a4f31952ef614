package ai.zenverex.sdk.worker

import ai.zenverex.sdk.ZenverexCmp
import ai.zenverex.sdk.data.local.entity.QueuedLogRecord
import ai.zenverex.sdk.data.local.entity.SyncStatus
import ai.zenverex.sdk.data.remote.dto.LogBatchSubmissionRequest
import ai.zenverex.sdk.data.remote.dto.LogSubmissionRequest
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
 * LogSyncWorker handles background synchronization of queued logs to the Zenverex API.
 * 
 * It processes queued log records in batches of up to 50 logs per sync operation,
 * implements retry logic with exponential backoff (up to 10 retries),
 * and updates the status of each queued log.
 * 
 * Synchronization behavior:
 * - Batch size = 50 logs per upload
 * - Max retries = 10 per queued log
 * - Backoff base = 1 minute → grows exponentially (1,2,4,...)
 * - Skip logs exceeding retry limit
 * - After success: remove synced logs from persistent storage
 * - After failed attempt: mark logs as failed with an error message
 * - Retries later when no network is available
 */
class LogSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        const val WORK_NAME = "log_sync_work"
        const val TAG = "LogSyncWorker"
        
        private const val MAX_BATCH_SIZE = 50
        private const val MAX_RETRY_COUNT = 10
        private const val MAX_WORKER_ATTEMPTS = 4
        const val BASE_BACKOFF_MS = 60_000L // 1 minute
        
        // Mutex to prevent concurrent worker executions
        private val syncMutex = Mutex()
    }

    /**
     * Checks if a log should be retried based on retry count and backoff.
     *
     * @param retryCount The number of previous retry attempts
     * @param lastAttemptTimestamp The timestamp of the last attempt (null if never attempted)
     * @return true if the log should be retried now, false otherwise
     */
    private fun shouldRetry(retryCount: Int, lastAttemptTimestamp: Long?): Boolean {
        // Check if max retries exceeded
        if (retryCount >= MAX_RETRY_COUNT) {
            // Such logs are never resent. They are left for deleteLogsAtMaxRetry at the end of a
            // sync run.
            return false
        }

        // Always retry if never attempted
        if (lastAttemptTimestamp == null) {
            return true
        }

        // Check if enough time has passed since last attempt (exponential backoff: base * 2^retryCount)
        val backoffMs = BASE_BACKOFF_MS * (1 shl retryCount)
        val timeSinceLastAttempt = System.currentTimeMillis() - lastAttemptTimestamp

        // Example: with retryCount 3, the wait is 60,000 × 2^3 = 480,000 ms (8 minutes). The check
        // above keeps retryCount at 9 or below, so the shift stays small and the longest wait is
        // 512 minutes.
        return timeSinceLastAttempt >= backoffMs
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Check if we've reached the maximum number of attempts
        // Note: runAttemptCount starts at 0 and increments after each doWork() call
        // - Attempt #1: runAttemptCount = 0 (initial attempt)
        // - Attempt #2: runAttemptCount = 1 (first retry)
        // - Attempt #3: runAttemptCount = 2 (second retry)
        // - Attempt #4: runAttemptCount = 3 (third retry - last allowed)
        if (runAttemptCount >= MAX_WORKER_ATTEMPTS) {
            // This is checked before taking the lock, so a worker that is out of attempts never
            // waits on the mutex.
            SdkLogger.w(TAG, "Worker exceeded max attempts ($runAttemptCount), failing. Any failed or pending logs will be retried in next periodic attempt.")
            return@withContext Result.failure()
        }

        // Ensure only one worker instance runs at a time
        syncMutex.withLock {
            // The mutex lives in the companion object, so it only serialises workers within this
            // process. It stays held while the sync suspends.
            doSyncWork()
        }
    }

    private suspend fun doSyncWork(): Result {
        val container = ZenverexCmp.container
        if (container == null) {
            SdkLogger.w(TAG, "SDK not initialized, skipping log sync")
            // The SDK may not be initialised yet, so retry rather than fail, letting WorkManager
            // run this again later.
            return Result.retry()
        }

        val logRepository = container.logRepository
        val apiService = container.apiService
        val networkUtils = container.networkUtils
        val moshi = container.moshi

        try {
            SdkLogger.d(TAG, "LogSyncWorker started")

            // Check network connectivity before proceeding
            if (!networkUtils.isNetworkAvailable()) {
                SdkLogger.d(TAG, "No network connectivity, retrying later")
                return Result.retry()
            }

            // Get up to MAX_BATCH_SIZE queued logs that are pending sync
            val pendingLogs = logRepository.getQueuedLogsPendingSync(MAX_BATCH_SIZE)
            if (pendingLogs.isEmpty()) {
                SdkLogger.d(TAG, "No pending logs to sync")
                // An empty queue counts as success, so WorkManager does not reschedule a retry.
                return Result.success()
            }

            SdkLogger.d(TAG, "Syncing ${pendingLogs.size} log records")

            // Process logs in batches and deserialize payloads
            val logRequests = mutableListOf<LogSubmissionRequest>()
            // This is kept in the same order as logRequests. Only these records get a status after
            // submission; skipped or undecodable ones do not.
            val logsToSync = mutableListOf<QueuedLogRecord>()
            
            // Deserialize JSON payloads back to LogSubmissionRequest objects
            val adapter = moshi.adapter(LogSubmissionRequest::class.java)
            
            for (queuedLog in pendingLogs) {
                // Check if this log should be retried based on backoff
                if (!shouldRetry(queuedLog.retryCount, queuedLog.lastAttemptTimestamp)) {
                    if (queuedLog.retryCount >= MAX_RETRY_COUNT) {
                        SdkLogger.w(TAG, "Log id=${queuedLog.id} exceeded max retries, skipping")
                    }
                    // Logs still in backoff are left untouched, so a run may send fewer than
                    // MAX_BATCH_SIZE logs even when more are queued.
                    continue
                }
                
                try {
                    // fromJson can return null, for example when the payload is a JSON null. That
                    // case is marked FAILED below, the same way a thrown error is.
                    val logRequest = adapter.fromJson(queuedLog.jsonPayload)
                    if (logRequest != null) {
                        logRequests.add(logRequest)
                        logsToSync.add(queuedLog)
                    } else {
                        SdkLogger.w(TAG, "Failed to deserialize log payload for queued log ${queuedLog.id}")
                        // Update as failed with default detailed message
                        logRepository.updateQueuedLogStatus(
                            queuedLog.id,
                            SyncStatus.FAILED,
                            "Failed to deserialize JSON payload"
                        )
                    }
                } catch (e: Exception) {
                    SdkLogger.e(TAG, "Error deserializing log payload for queued log ${queuedLog.id}", e)
                    // Update as failed with detailed error
                    logRepository.updateQueuedLogStatus(
                        queuedLog.id,
                        SyncStatus.FAILED,
                        "Deserialization error: ${e.message}"
                    )
                }
            }

            if (logRequests.isEmpty()) {
                SdkLogger.w(TAG, "No valid log requests after deserialization")
                // Nothing was sent, so there are no synced logs to remove, but logs at the retry
                // limit still go, or every run would fetch the same batch again.
                logRepository.deleteLogsAtMaxRetry(MAX_RETRY_COUNT)
                return Result.success()
            }

            // Submit logs to API
            try {
                // Every decoded log goes in one request, and there are at most MAX_BATCH_SIZE of
                // them.
                val batchRequest = LogBatchSubmissionRequest(logRequests)
                val response = apiService.submitLogs(batchRequest)
                
                if (response.isSuccessful) {
                    SdkLogger.d(TAG, "Successfully synced ${logRequests.size} log records")
                    
                    // Update status of successfully synced logs
                    for (queuedLog in logsToSync) {
                        // Records are only marked SYNCED here. They are removed later by
                        // deleteSyncedQueuedLogs in the same run.
                        logRepository.updateQueuedLogStatus(
                            queuedLog.id,
                            SyncStatus.SYNCED
                        )
                    }
                } else {
                    SdkLogger.e(TAG, "API error when submitting logs: ${response.code()} - ${response.message()}")
                    // Update status to failed with detailed error message
                    val errorMessage = "API error: ${response.code()} - ${response.message()}"
                    for (queuedLog in logsToSync) {
                        logRepository.updateQueuedLogStatus(queuedLog.id, SyncStatus.FAILED, errorMessage)
                    }
                }
            } catch (e: NetworkUnavailableException) {
                // This catch must stay before the general Exception catch, or that one would take
                // this case and record a different message.
                SdkLogger.d(TAG, "Cannot submit logs as network is not available")
                // Update status to failed with detailed error message
                for (queuedLog in logsToSync) {
                    logRepository.updateQueuedLogStatus(
                        queuedLog.id,
                        SyncStatus.FAILED,
                        "Network unavailable"
                    )
                }
            } catch (e: Exception) {
                SdkLogger.e(TAG, "Exception when submitting logs", e)
                // Update status to failed with detailed error message
                for (queuedLog in logsToSync) {
                    logRepository.updateQueuedLogStatus(
                        queuedLog.id,
                        SyncStatus.FAILED,
                        "Network error: ${e.message}"
                    )
                }
            }

            // Delete synced logs from persistent storage
            logRepository.deleteSyncedQueuedLogs()

            // Delete logs that have reached max retry count
            logRepository.deleteLogsAtMaxRetry(MAX_RETRY_COUNT)

            // Submission failures are recorded on each log, and the run still reports success, so
            // WorkManager does not retry it. The failed logs wait for a later run and their
            // backoff.
            return Result.success()
        } catch (e: Exception) {
            SdkLogger.e(TAG, "LogSyncWorker failed", e)
            // Only errors outside the submission step reach here, such as repository errors.
            return Result.failure()
        }
    }
}
