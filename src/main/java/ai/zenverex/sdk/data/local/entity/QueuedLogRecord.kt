/*
 * Queued log JSON payload with retry and sync tracking; unlike QueuedConsent, its id defaults to a
 * random UUID.
 */
package ai.zenverex.sdk.data.local.entity

import java.util.UUID

data class QueuedLogRecord(
    val id: String = UUID.randomUUID().toString(),
    val queuedAt: Long,
    val retryCount: Int = 0,
    val syncStatus: SyncStatus = SyncStatus.PENDING,
    val lastError: String? = null,
    val lastAttemptTimestamp: Long? = null,
    val jsonPayload: String,
)
