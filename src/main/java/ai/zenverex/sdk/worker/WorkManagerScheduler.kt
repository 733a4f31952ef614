/*
 * Registers background sync jobs with WorkManager for ConsentSyncWorker and LogSyncWorker, each as
 * a recurring job and as an on-demand one-off run. Every request waits for a connected network and
 * retries with exponential backoff starting from that worker's BASE_BACKOFF_MS. Unique work names
 * with KEEP policies mean repeated calls leave an already queued job in place instead of stacking
 * duplicates.
 */
package ai.zenverex.sdk.worker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class WorkManagerScheduler(private val context: Context) {

    /**
     * Can run on every start: with KEEP, an existing periodic job keeps its schedule and the new
     * request is dropped.
     */
    fun scheduleAllWorkers() {
        scheduleConsentSyncWorker()
        scheduleLogSyncWorker()
    }

    private fun scheduleConsentSyncWorker() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val workRequest = PeriodicWorkRequestBuilder<ConsentSyncWorker>(
            CONSENT_SYNC_INTERVAL_MINUTES, TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                ConsentSyncWorker.BASE_BACKOFF_MS,
                TimeUnit.MILLISECONDS
            )
            .addTag("ConsentSyncWorker")
            .build()

        // KEEP discards this request while work named WORK_NAME is unfinished, so interval or
        // constraint changes here don't reach devices that already have it queued.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            ConsentSyncWorker.WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            workRequest
        )
    }

    private fun scheduleLogSyncWorker() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Unlike the consent job, the first log sync is held back five minutes after enqueueing.
        val workRequest = PeriodicWorkRequestBuilder<LogSyncWorker>(
            LOG_SYNC_INTERVAL_MINUTES, TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .setInitialDelay(5, TimeUnit.MINUTES)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                LogSyncWorker.BASE_BACKOFF_MS,
                TimeUnit.MILLISECONDS
            )
            .addTag("LogSyncWorker")
            .build()

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            LogSyncWorker.WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            workRequest
        )
    }

    fun triggerImmediateConsentSync() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // This uses the same tag as the periodic request, so querying or cancelling by tag covers
        // both jobs.
        val workRequest = OneTimeWorkRequestBuilder<ConsentSyncWorker>()
            .setConstraints(constraints)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                ConsentSyncWorker.BASE_BACKOFF_MS,
                TimeUnit.MILLISECONDS
            )
            .addTag("ConsentSyncWorker")
            .build()

        // A second trigger while an earlier immediate sync is still pending or running is ignored.
        // Once that sync finishes, a new one can be enqueued.
        WorkManager.getInstance(context).enqueueUniqueWork(
            IMMEDIATE_CONSENT_SYNC_WORK_NAME,
            ExistingWorkPolicy.KEEP,
            workRequest
        )
    }

    fun triggerImmediateLogSync() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val workRequest = OneTimeWorkRequestBuilder<LogSyncWorker>()
            .setConstraints(constraints)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                LogSyncWorker.BASE_BACKOFF_MS,
                TimeUnit.MILLISECONDS
            )
            .addTag("LogSyncWorker")
            .build()

        WorkManager.getInstance(context).enqueueUniqueWork(
            IMMEDIATE_LOG_SYNC_WORK_NAME,
            ExistingWorkPolicy.KEEP,
            workRequest
        )
    }

    companion object {
        /**
         * Fifteen minutes is WorkManager's minimum periodic interval. Shorter values are raised to
         * it.
         */
        private const val CONSENT_SYNC_INTERVAL_MINUTES = 15L
        private const val LOG_SYNC_INTERVAL_MINUTES = 15L
        /**
         * These names differ from the workers' WORK_NAME, so a one-off run neither replaces nor is
         * blocked by the periodic job.
         */
        private const val IMMEDIATE_CONSENT_SYNC_WORK_NAME = "immediate_consent_sync_work"
        private const val IMMEDIATE_LOG_SYNC_WORK_NAME = "immediate_log_sync_work"
    }
}
