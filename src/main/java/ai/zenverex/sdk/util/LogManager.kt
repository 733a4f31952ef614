/*
 * Turns SDK log calls into submission requests that are queued in a repository for later sync,
 * without blocking the caller. The five level methods all feed one private log method, which
 * launches work on a shared IO coroutine scope. That work adds any throwable to the metadata and
 * reads initialization data to decide whether to send anything. It then fills in app, device and
 * user context and queues the record. The scope and its SupervisorJob are mutable shared state,
 * and recreateScope swaps both for fresh instances.
 */
package ai.zenverex.sdk.util

import ai.zenverex.sdk.data.local.entity.LogRecordLogLevel
import ai.zenverex.sdk.data.preferences.ZenverexPreferences
import ai.zenverex.sdk.data.remote.dto.LogSubmissionRequest
import ai.zenverex.sdk.data.repository.LogRepository
import ai.zenverex.sdk.manager.InitializationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Utility for capturing and sending SDK logs to the backend
 */
class LogManager(
    private val logRepository: LogRepository,
    private val initializationManagerProvider: () -> InitializationManager?,
    private val preferences: ZenverexPreferences,
    private val userAgentBuilder: UserAgentBuilder,
    private val appIdProvider: () -> String? = { null },
    private val appVersionProvider: () -> String? = { null }
) {
    companion object {
        private const val TAG = "LogManager"
        /**
         * Cap, in characters, on the stack trace text copied into metadata.
         */
        private const val MAX_STACKTRACE_LENGTH = 1000
    }

    // Volatile so that a job replaced by recreateScope is seen by threads calling log.
    @Volatile
    private var job = SupervisorJob()

    @Volatile
    private var scope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Re-creates the internal CoroutineScope with a fresh SupervisorJob.
     */
    fun recreateScope() {
        // Cancelling the old job stops any log coroutines still pending in the old scope. Because
        // it is a SupervisorJob, one failed log never cancels the others.
        job.cancel()
        job = SupervisorJob()
        // The new scope is built on the new job, so later launches attach to it and not to the
        // cancelled one.
        scope = CoroutineScope(Dispatchers.IO + job)
    }

    // Every level method has the same shape. Only level differs, and metadata and throwable may be
    // omitted.
    fun debug(
        component: String,
        message: String,
        operation: String,
        metadata: Map<String, String>? = null,
        throwable: Throwable? = null
    ) {
        log(LogRecordLogLevel.DEBUG, component, message, operation, metadata, throwable)
    }

    fun info(
        component: String,
        message: String,
        operation: String,
        metadata: Map<String, String>? = null,
        throwable: Throwable? = null
    ) {
        log(LogRecordLogLevel.INFO, component, message, operation, metadata, throwable)
    }

    fun warn(
        component: String,
        message: String,
        operation: String,
        metadata: Map<String, String>? = null,
        throwable: Throwable? = null
    ) {
        log(LogRecordLogLevel.WARN, component, message, operation, metadata, throwable)
    }

    fun error(
        component: String,
        message: String,
        operation: String,
        metadata: Map<String, String>? = null,
        throwable: Throwable? = null
    ) {
        log(LogRecordLogLevel.ERROR, component, message, operation, metadata, throwable)
    }

    fun critical(
        component: String,
        message: String,
        operation: String,
        metadata: Map<String, String>? = null,
        throwable: Throwable? = null
    ) {
        log(LogRecordLogLevel.CRITICAL, component, message, operation, metadata, throwable)
    }

    // Returns at once. Every step below runs later on an IO thread, so the caller never waits on
    // preferences or the repository.
    private fun log(
        level: LogRecordLogLevel,
        component: String,
        message: String,
        operation: String,
        metadata: Map<String, String>?,
        throwable: Throwable?
    ) {
        // Dispatch to coroutine for async (non-blocking) logging
        scope.launch {
            // Any exception from metadata building, preferences or the repository is caught here
            // and reported only locally, so logging failures never reach the caller.
            try {
                // Add exception info to metadata if throwable provided
                val enhancedMetadata = (metadata ?: emptyMap()).toMutableMap()
                // The throwable keys overwrite caller metadata entries that share the names
                // exception, exceptionMessage or stackTrace.
                if (throwable != null) {
                    enhancedMetadata["exception"] = throwable.javaClass.simpleName
                    // For example, IllegalStateException("bad") yields
                    // exception=IllegalStateException and exceptionMessage=bad. A null message
                    // becomes "No message".
                    enhancedMetadata["exceptionMessage"] = throwable.message ?: "No message"
                    // take keeps the first 1000 characters and leaves shorter traces unchanged.
                    enhancedMetadata["stackTrace"] = throwable.stackTraceToString().take(MAX_STACKTRACE_LENGTH)
                }

                // Get active config from initialization (if available)
                val initData = initializationManagerProvider()?.getInitializationData()

                // Check remote diagnostic mode from behavior properties
                // OFF mode stops all log transmission to backend
                val remoteDiagnosticMode = initData?.behaviorProperties?.remoteDiagnosticMode
                // Only the exact value "OFF" suppresses the record. Missing initialization data or
                // any other mode still queues it.
                if (remoteDiagnosticMode == "OFF") {
                    // Diagnostic mode is off - don't log to backend
                    return@launch
                }

                // Get stored user ID
                val zenverexUserId = preferences.getZenverexUserId()

                // Build log entry
                val logEntry = LogSubmissionRequest(
                    message = message,
                    recordedTimestamp = DateUtils.currentTimeInEpochSeconds,
                    metadata = enhancedMetadata,
                    logLevel = level.name,
                    component = component,
                    sdkVersion = userAgentBuilder.getSdkVersion(),
                    userId = zenverexUserId,
                    userAgent = initData?.userAgent ?: userAgentBuilder.build(),
                    appId = initData?.appId ?: appIdProvider(),
                    appVersion = initData?.appVersion ?: appVersionProvider(),
                    deviceId = initData?.deviceId,
                    tenant = initData?.tenant,
                    configVersion = initData?.configVersion,
                    regionName = initData?.regionName,
                    operation = operation
                )

                // Queue for async sync
                logRepository.queueLogForSync(logEntry)

                // Reached only after queueing succeeded.
                SdkLogger.d(TAG, "Queued log: [$level] $component - $message")
            } catch (e: Exception) {
                SdkLogger.e(TAG, "Failed to log message to database: ${e.message}", e)
            }
        }
    }
}
