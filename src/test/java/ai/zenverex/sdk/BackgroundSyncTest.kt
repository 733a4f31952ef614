/*
 * Robolectric tests of how the SDK syncs queued consents and logs to the CmpApiStandIn server.
 * Each test sets up TestHost, initializes the SDK (some tests pass a specific app version), and
 * puts work into the preference-stored queues. It then brings the network up, polls with idleUntil
 * until the server or a queue reaches the expected state, and calls awaitIdleWork before
 * asserting. The cases cover a successful post, keeping consent details out of OkHttp's log, a
 * failed post that stays queued and is reported once when old, error logs sent in a batch, logs
 * past the retry limit, and diagnostics turned off.
 */
package ai.zenverex.sdk

import ai.zenverex.sdk.TestHost.APP_ID
import ai.zenverex.sdk.TestHost.app
import ai.zenverex.sdk.TestHost.idleUntil
import ai.zenverex.sdk.TestHost.runSuspend
import ai.zenverex.sdk.TestHost.standIn
import ai.zenverex.sdk.data.local.entity.QueuedLogRecord
import ai.zenverex.sdk.data.local.entity.SyncStatus
import androidx.work.WorkManager
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackgroundSyncTest {

    @Before
    fun setUp() {
        TestHost.setUp()
    }

    @After
    fun tearDown() = TestHost.tearDown()

    /**
     * The container exists only after initialization, so the !! throws if a test calls this too
     * early.
     */
    private val preferences get() = ZenverexCmp.container!!.preferences

    private fun consentQueue() = runSuspend { preferences.getConsentQueue() }

    private fun logQueue() = runSuspend { preferences.getLogQueue() }

    /** Stores and queues a consent as the consent UI does. */
    private fun submitConsent() {
        // This reads the initialized SDK's data, so it must come after TestHost.initialize. The
        // consent is stored and queued with acceptedAll false.
        val container = ZenverexCmp.container!!
        val initData = container.initializationManager.getInitializationData()!!
        runSuspend {
            container.consentManager.submitConsent(initData, mapOf("pa-essential" to true, "pa-analytics" to true), acceptedAll = false)
        }.getOrThrow()
    }

    @Test
    fun queuedConsentIsPostedAndLeavesTheQueue() {
        TestHost.initialize().getOrThrow()
        submitConsent()
        // Before the network is up, the consent stays in the queue.
        assertEquals(1, consentQueue().size)

        TestHost.bringNetworkUp()
        // Waits until the server has the post, then waits for the work to finish so that the queue
        // entry has been removed before it is checked.
        idleUntil { standIn.consents.isNotEmpty() }
        TestHost.awaitIdleWork()

        val posted = standIn.consents.single()
        assertEquals(APP_ID, posted["appId"])
        assertEquals(true, posted["newConsent"])
        // The posted list keeps the order of the map passed to submitConsent.
        assertEquals(
            listOf(mapOf("processingActivityId" to "pa-essential", "isEnabled" to true), mapOf("processingActivityId" to "pa-analytics", "isEnabled" to true)),
            posted["processingActivities"]
        )
        assertTrue(consentQueue().isEmpty())
    }

    @Test
    fun postedConsentIsNotWrittenToTheLog() {
        val logged = mutableListOf<String>()
        // Collects every message published on OkHttp's logger while the consent is posted.
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        // OkHttp's own logger, where its logging interceptor writes
        val okHttpLogger = Logger.getLogger("okhttp3.OkHttpClient").apply { addHandler(handler) }
        try {
            TestHost.initialize().getOrThrow()
            submitConsent()
            TestHost.bringNetworkUp()
            idleUntil { standIn.consents.isNotEmpty() }
            TestHost.awaitIdleWork()
        } finally {
            okHttpLogger.removeHandler(handler)
        }

        val deviceId = standIn.consents.single()["deviceId"] as String
        // The posted device id is known only after the post, so every collected line is checked
        // afterwards for it and for the field name.
        assertTrue(logged.none { it.contains(deviceId) || it.contains("processingActivities") })
    }

    @Test
    fun failedPostStaysQueuedForRetryAndOldFailuresAreReported() {
        TestHost.initialize().getOrThrow()
        // From here on, every post to the server answers 503.
        standIn.postFailureStatus = 503
        submitConsent()
        TestHost.bringNetworkUp()
        // Waits for the first failed attempt to be counted on the queued entry.
        idleUntil { consentQueue().singleOrNull()?.retryCount == 1 }
        TestHost.awaitIdleWork()

        val failed = consentQueue().single()
        assertEquals(SyncStatus.FAILED, failed.syncStatus)
        assertTrue(failed.lastError!!.startsWith("HTTP 503"))
        assertTrue(standIn.consents.isEmpty())
        // The failure is logged for the server too.
        idleUntil { logQueue().any { it.jsonPayload.contains("Failed to sync consent id=${failed.id}") } }

        // Failing for more than a week: the next run reports it once.
        val weekAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000
        runSuspend { preferences.saveConsentQueue(listOf(failed.copy(queuedAt = weekAgo, lastAttemptTimestamp = weekAgo))) }
        // Cancels any pending run under that unique name, so that the trigger below starts a new
        // one.
        WorkManager.getInstance(app).cancelUniqueWork("immediate_consent_sync_work").result.get()
        ZenverexCmp.container!!.workManagerScheduler.triggerImmediateConsentSync()
        TestHost.bringNetworkUp()
        idleUntil { consentQueue().single().reported }
        TestHost.awaitIdleWork()
        // The second attempt raises retryCount from 1 to 2. The entry stays queued and is now
        // marked reported.
        assertEquals(2, consentQueue().single().retryCount)
        assertTrue(consentQueue().single().reported)
        idleUntil { logQueue().any { it.jsonPayload.contains("Failed consent sync exceeded retention period") } }
    }

    @Test
    fun sdkErrorLogIsQueuedAndPostedInABatch() {
        // The stand-in holds no locale content for this version's region: requests fail and are
        // logged, and the failed initialization asks for a log sync.
        assertTrue(TestHost.initialize("4.0.0").isFailure)
        // The error log is queued before any network is available.
        idleUntil { logQueue().any { it.jsonPayload.contains("fetchLocale failed") } }

        TestHost.bringNetworkUp()
        idleUntil { standIn.logs.any { it["operation"] == "fetchLocale" } }
        // The SDK's log arrives with level ERROR and this app's id.
        val log = standIn.logs.first { it["operation"] == "fetchLocale" }
        assertEquals("ERROR", log["logLevel"])
        assertEquals(APP_ID, log["appId"])
        TestHost.awaitIdleWork()
        // Once it is posted, the log leaves the queue.
        assertTrue(logQueue().none { it.jsonPayload.contains("fetchLocale failed") })
    }

    @Test
    fun logsPastTheRetryLimitLeaveTheQueueSoNewerLogsAreSent() {
        // 3.0.0 serves remoteDiagnosticMode OFF, so the SDK queues no logs of its own here.
        TestHost.initialize("3.0.0").getOrThrow()
        // A minimal JSON log payload shared by every record queued here.
        val payload = """{"message":"newer log","recordedTimestamp":0,"logLevel":"INFO","component":"Test","sdkVersion":"1","operation":"test"}"""
        // A full batch of logs that failed ten times, then a newer one.
        val exhausted = List(50) { QueuedLogRecord(queuedAt = 0, retryCount = 10, syncStatus = SyncStatus.FAILED, jsonPayload = payload) }
        val newer = QueuedLogRecord(queuedAt = 1, jsonPayload = payload)
        runSuspend { preferences.saveLogQueue(exhausted + newer) }

        ZenverexCmp.container!!.workManagerScheduler.triggerImmediateLogSync()
        TestHost.bringNetworkUp()
        // After one sync run, all fifty exhausted records have left the queue and only newer
        // remains.
        idleUntil { logQueue() == listOf(newer) }
        TestHost.awaitIdleWork()

        // A second run sends the remaining record, and the queue ends empty.
        ZenverexCmp.container!!.workManagerScheduler.triggerImmediateLogSync()
        TestHost.bringNetworkUp()
        idleUntil { standIn.logs.any { it["message"] == "newer log" } }
        TestHost.awaitIdleWork()
        assertTrue(logQueue().isEmpty())
    }

    @Test
    fun remoteDiagnosticModeOffQueuesNoLogs() {
        // 3.0.0 serves remoteDiagnosticMode OFF.
        TestHost.initialize("3.0.0").getOrThrow()
        standIn.postFailureStatus = 503
        submitConsent()
        TestHost.bringNetworkUp()
        idleUntil { consentQueue().singleOrNull()?.retryCount == 1 }
        TestHost.awaitIdleWork()
        // Idles for 300 ms of wall time, giving any late logging the chance to be queued before
        // the empty check.
        val settled = System.currentTimeMillis() + 300
        idleUntil { System.currentTimeMillis() > settled }

        assertTrue(logQueue().isEmpty())
    }
}
