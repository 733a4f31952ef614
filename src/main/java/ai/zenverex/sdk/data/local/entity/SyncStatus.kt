/*
 * Sync states for queued records: pending, synced or failed.
 */
package ai.zenverex.sdk.data.local.entity

enum class SyncStatus {
    PENDING,
    SYNCED,
    FAILED
}
