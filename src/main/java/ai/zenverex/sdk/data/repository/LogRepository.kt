/*
 * Keeps a persisted queue of log submissions, stored as one whole list in preferences. Each
 * request is turned into JSON with Moshi and wrapped in a record with a random id and PENDING
 * status. The other methods read out PENDING or FAILED records, record each attempt's outcome, and
 * prune SYNCED or heavily retried records. Every write reads, changes and saves the full list
 * under one shared Mutex, while the reader takes no lock. All work runs on Dispatchers.IO, and
 * failures are logged and returned as Result.failure, except in the reader, which returns an empty
 * list.
 */
package ai.zenverex.sdk.data.repository

import ai.zenverex.sdk.data.local.entity.QueuedLogRecord
import ai.zenverex.sdk.data.local.entity.SyncStatus
import ai.zenverex.sdk.data.preferences.ZenverexPreferences
import ai.zenverex.sdk.data.remote.dto.LogSubmissionRequest
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.util.SdkLogger
import com.squareup.moshi.Moshi
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class LogRepository(
    private val preferences: ZenverexPreferences,
    private val moshi: Moshi
) {
    /**
     * Serializes the read-modify-save sequences so that concurrent writers on this instance don't
     * overwrite each other. It belongs to this instance, so two repositories sharing the same
     * preferences are not serialized against each other. A Mutex is not reentrant, so calling
     * another locking method from inside withLock would suspend forever.
     */
    private val queueMutex = Mutex()

    companion object {
        private const val TAG = "LogRepository"
    }

    // Queue a log submission for later sync
    suspend fun queueLogForSync(request: LogSubmissionRequest): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                // The JSON is built before taking the lock, so the lock covers only the list
                // rewrite.
                val adapter = moshi.adapter(LogSubmissionRequest::class.java)
                val jsonPayload = adapter.toJson(request)

                val queuedLog = QueuedLogRecord(
                    id = UUID.randomUUID().toString(),
                    queuedAt = System.currentTimeMillis(),
                    retryCount = 0,
                    syncStatus = SyncStatus.PENDING,
                    lastError = null,
                    jsonPayload = jsonPayload
                )

                // Without the lock, two calls could read the same list, and the later save would
                // drop the other call's new record.
                queueMutex.withLock {
                    val currentQueue = preferences.getLogQueue().toMutableList()
                    currentQueue.add(queuedLog)
                    preferences.saveLogQueue(currentQueue)
                }

                // Return the generated ID for successful queuing
                Result.success(queuedLog.id)

            } catch (e: Exception) {
                SdkLogger.e(TAG, "Failed to queue log for sync: ${e.message}", e)
                // Only this method wraps failures in ZenverexError; the other writers return the
                // raw exception.
                Result.failure(ZenverexError(ErrorCode.DATABASE_ERROR, "Failed to queue log for sync: ${e.message}", e))
            }
        }
    }

    // Get logs that are pending sync (PENDING or FAILED status only)
    suspend fun getQueuedLogsPendingSync(limit: Int = 50): List<QueuedLogRecord> {
        return withContext(Dispatchers.IO) {
            try {
                val currentQueue = preferences.getLogQueue()
                // The list is kept in append order and the filter keeps that order, so with 80
                // eligible records and the default limit the first 50 queued are returned. A limit
                // of 0 gives an empty list. A negative limit makes take throw, which the catch
                // turns into an empty list. The snapshot is unlocked, so a record's status can
                // change after it is returned.
                currentQueue
                    .filter { it.syncStatus == SyncStatus.PENDING || it.syncStatus == SyncStatus.FAILED }
                    .take(limit)

            } catch (e: Exception) {
                SdkLogger.e(TAG, "Failed to get queued logs pending sync: ${e.message}. Assuming none pending.", e)
                emptyList()
            }
        }
    }


    // Update the sync status of a queued log
    suspend fun updateQueuedLogStatus(
        queuedLogId: String,
        status: SyncStatus,
        error: String? = null
    ): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                queueMutex.withLock {
                    val currentQueue = preferences.getLogQueue().toMutableList()
                    // An unknown id matches nothing, so nothing is saved and the call still
                    // returns success.
                    val index = currentQueue.indexOfFirst { it.id == queuedLogId }
                    if (index >= 0) {
                        // Only FAILED bumps retryCount and stamps the attempt time, e.g. two
                        // failures then SYNCED leaves retryCount at 2. lastError is always
                        // replaced, so passing no error clears it.
                        val updatedLog = currentQueue[index].copy(
                            syncStatus = status,
                            retryCount = if (status == SyncStatus.FAILED)
                                currentQueue[index].retryCount + 1
                            else currentQueue[index].retryCount,
                            lastAttemptTimestamp = if (status == SyncStatus.FAILED) System.currentTimeMillis() else currentQueue[index].lastAttemptTimestamp, // Update timestamp only on failure
                            lastError = error
                        )
                        currentQueue[index] = updatedLog
                        preferences.saveLogQueue(currentQueue)
                    }
                }
                Result.success(Unit)
            } catch (e: Exception) {
                SdkLogger.e(TAG, "Failed to update queued log status: ${e.message}", e)
                Result.failure(e)
            }
        }
    }

    // Delete queued logs that have been successfully synced
    suspend fun deleteSyncedQueuedLogs(): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                queueMutex.withLock {
                    val currentQueue = preferences.getLogQueue()
                    // Records in every status other than SYNCED are kept, including PENDING and
                    // FAILED.
                    val updatedQueue = currentQueue.filter { it.syncStatus != SyncStatus.SYNCED }
                    preferences.saveLogQueue(updatedQueue)
                }
                Result.success(Unit)
            } catch (e: Exception) {
                SdkLogger.e(TAG, "Failed to delete synced queued logs: ${e.message}", e)
                Result.failure(e)
            }
        }
    }

    // Delete logs that have reached maximum retry attempts
    suspend fun deleteLogsAtMaxRetry(maxRetryCount: Int = 10): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                queueMutex.withLock {
                    val currentQueue = preferences.getLogQueue()
                    // Status is ignored here. With the default of 10, a record at retryCount 10 is
                    // removed and one at 9 is kept, even if it is SYNCED or PENDING. A
                    // maxRetryCount of 0 or less empties the whole queue.
                    val updatedQueue = currentQueue.filter { it.retryCount < maxRetryCount }
                    preferences.saveLogQueue(updatedQueue)
                }
                Result.success(Unit)
            } catch (e: Exception) {
                SdkLogger.e(TAG, "Failed to delete logs at max retry: ${e.message}", e)
                Result.failure(e)
            }
        }
    }
}
