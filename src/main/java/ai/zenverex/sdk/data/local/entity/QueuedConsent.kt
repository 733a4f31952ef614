/*
 * Queued consent JSON payload plus retry count, sync status, last error, attempt time and reported
 * flag.
 */
package ai.zenverex.sdk.data.local.entity

data class QueuedConsent(
    val id: String,
    val queuedAt: Long,
    val retryCount: Int = 0,
    val syncStatus: SyncStatus = SyncStatus.PENDING,
    val lastError: String? = null,
    val lastAttemptTimestamp: Long? = null,
    val jsonPayload: String,
    val reported: Boolean = false
)
