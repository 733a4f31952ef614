package ai.zenverex.sdk

import ai.zenverex.sdk.TestHost.APP_ID
import ai.zenverex.sdk.TestHost.app
import ai.zenverex.sdk.TestHost.awaitResult
import ai.zenverex.sdk.TestHost.runSuspend
import ai.zenverex.sdk.data.local.entity.ConsentRecord
import ai.zenverex.sdk.data.local.entity.ProcessingActivityConsent
import ai.zenverex.sdk.data.local.entity.UserLocation
import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.domain.model.ConsentUpdateEvent
import ai.zenverex.sdk.domain.model.ConsentUpdateSource
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InitializationTest {

    @Before
    fun setUp() {
        TestHost.setUp()
    }

    @After
    fun tearDown() = TestHost.tearDown()

    private fun collectEvents(): Pair<MutableList<ConsentUpdateEvent>, CoroutineScope> {
        val events = mutableListOf<ConsentUpdateEvent>()
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { ZenverexCmp.consentUpdates.collect { events += it } }
        return events to scope
    }

    @Test
    fun initializeComputesConsentsFromServedConfigAndAnnouncesIt() {
        ZenverexCmp.initialize(app, ZenverexInitConfig(APP_ID, "1.0.0"))
        val (events, scope) = collectEvents()

        val state = awaitResult<ConsentState> { ok, err -> ZenverexCmp.isInitialized(ok, err) }.getOrThrow()

        // Opt-in: only the always-active activity is on, and trackers follow their activities.
        assertFalse(state.explicitConsentAvailable)
        assertEquals(
            mapOf("pa-essential" to true, "pa-analytics" to false, "pa-marketing" to false, "pa-fraud" to false),
            state.processingActivityConsents
        )
        assertEquals(
            mapOf("sdk-crash" to true, "sdk-analytics" to false, "sdk-ads" to false),
            state.trackerConsents.mapValues { it.value.consented }
        )
        assertEquals(listOf("pa-analytics", "pa-marketing"), state.trackerConsents.getValue("sdk-ads").processingActivities)
        assertEquals(state, awaitResult<ConsentState> { ok, err -> ZenverexCmp.getAllConsents(ok, err) }.getOrThrow())
        assertEquals(state, runSuspend { ZenverexCmp.getAllConsents() }.getOrThrow())

        assertEquals(listOf(ConsentUpdateEvent(state, ConsentUpdateSource.SDK_INITIALIZATION)), events)
        val consentSync = WorkManager.getInstance(app).getWorkInfosForUniqueWork("consent_sync_work").get()
        assertTrue(consentSync.single().state in setOf(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING))
        val broadcast = shadowOf(app).broadcastIntents.single { it.action == ZenverexCmp.ACTION_CONSENT_UPDATE }
        assertEquals(
            events.single(),
            broadcast.getParcelableExtra(ZenverexCmp.EXTRA_CONSENT_EVENT, ConsentUpdateEvent::class.java)
        )
        // The region's locale content is served for "en" only; the device asks for en-US.
        val localeRequests = TestHost.standIn.takeRequests().filter { it.path!!.contains("/locale?") }
        assertEquals(listOf("en-US", "en"), localeRequests.map { it.requestUrl!!.queryParameter("localeName") })
        scope.cancel()
    }

    @Test
    fun configurationIsCachedPerServedConfigVersion() {
        TestHost.initialize().getOrThrow()
        TestHost.standIn.takeRequests()

        TestHost.initialize().getOrThrow()

        // Same config version: only location and version are asked again.
        val asked = TestHost.standIn.takeRequests().map { it.requestUrl!!.pathSegments.last() }
        assertEquals(listOf("location", "version"), asked)
    }

    @Test
    fun optOutModelEnablesEveryActivityWithoutChoice() {
        val state = TestHost.initialize("2.0.0").getOrThrow()

        assertTrue(state.processingActivityConsents.values.all { it })
        assertTrue(state.trackerConsents.values.all { it.consented })
    }

    @Test
    fun initializeFailsWhenServerLacksTheRegionsLocaleContent() {
        ZenverexCmp.initialize(app, ZenverexInitConfig(APP_ID, "4.0.0"))
        // Still initializing: getAllConsents does not wait.
        val early = awaitResult<ConsentState> { ok, err -> ZenverexCmp.getAllConsents(ok, err) }
        assertEquals(ErrorCode.SDK_NOT_INITIALIZED, (early.exceptionOrNull() as ZenverexError).code)

        val result = runSuspend { ZenverexCmp.isInitialized() }
        assertEquals(ErrorCode.INITIALIZATION_ERROR, (result.exceptionOrNull() as ZenverexError).code)
        val later = awaitResult<ConsentState> { ok, err -> ZenverexCmp.getAllConsents(ok, err) }
        assertEquals(ErrorCode.SDK_NOT_INITIALIZED, (later.exceptionOrNull() as ZenverexError).code)
    }

    @Test
    fun locationWithoutMatchingBehaviorConfigFailsInitialization() {
        val europe = TestHost.standIn.location
        try {
            // Asia matches none of the served behaviors' locations.
            TestHost.standIn.location = mapOf("continent" to "Asia", "country" to "JP", "region" to "13")
            assertTrue(TestHost.initialize().isFailure)
            // California matches the US behavior, whose region has no locale content.
            TestHost.standIn.location = mapOf("continent" to "North America", "country" to "US", "region" to "CA")
            assertTrue(TestHost.initialize().isFailure)
            val regions = TestHost.standIn.takeRequests().mapNotNull { it.requestUrl!!.queryParameter("regionName") }
            assertEquals(listOf("US-California"), regions.distinct())
        } finally {
            TestHost.standIn.location = europe
        }
    }

    @Test
    fun callsBeforeInitializeFail() {
        val state = awaitResult<ConsentState> { ok, err -> ZenverexCmp.isInitialized(ok, err) }
        assertEquals(ErrorCode.INITIALIZATION_ERROR, (state.exceptionOrNull() as ZenverexError).code)
        val consents = runSuspend { ZenverexCmp.getAllConsents() }
        assertEquals(ErrorCode.INITIALIZATION_ERROR, (consents.exceptionOrNull() as ZenverexError).code)
    }

    @Test
    fun initializeRejectsBadSetupAndInvalidTestToken() {
        assertThrows(IllegalArgumentException::class.java) {
            ZenverexCmp.initialize(Robolectric.buildActivity(Activity::class.java).get(), ZenverexInitConfig(APP_ID, "1.0.0"))
        }
        val halfTestConfig = ZenverexInitConfig(APP_ID, "1.0.0", testToken = "token")
        assertEquals(ErrorCode.CONFIGURATION_ERROR, assertThrows(ZenverexError::class.java) {
            ZenverexCmp.initialize(app, halfTestConfig)
        }.code)
        val badToken = ZenverexTestConfigBuilder(APP_ID, "1.0.0")
            .testApiBaseUrl("https://${stubs.CmpApiStandIn.HOST}")
            .testToken("eyJhbGciOiJSUzI1NiJ9.eyJiYXNlVXJsIjoiaHR0cHM6Ly9jbXAtYXBpLmV4YW1wbGUifQ.c2lnbmF0dXJl")
            .build()
        assertEquals(ErrorCode.CONFIGURATION_ERROR, assertThrows(ZenverexError::class.java) {
            ZenverexCmp.initialize(app, badToken)
        }.code)
        assertNull(ZenverexCmp.container)

        WorkManagerImpl.setDelegate(null)
        assertThrows(IllegalStateException::class.java) {
            ZenverexCmp.initialize(ApplicationProvider.getApplicationContext(), ZenverexInitConfig(APP_ID, "1.0.0"))
        }
    }

    @Test
    fun expiredConsentIsDroppedOnAccessAndAnnounced() {
        TestHost.initialize()
        val preferences = ZenverexCmp.container!!.preferences
        val daysAgo400 = System.currentTimeMillis() / 1000 - 400L * 24 * 60 * 60
        runBlocking {
            preferences.saveConsentRecord(
                ConsentRecord(
                    consentRecordedTimestamp = daysAgo400, tenant = "zenverex-demo", regionName = "EU",
                    userLocation = UserLocation(country = "DE", region = "BE"), packageName = "ai.zenverex.example",
                    processingActivities = listOf(ProcessingActivityConsent("pa-analytics", true)),
                    acceptedAll = false, rejectedAll = false, appId = APP_ID, appVersion = "1.0.0",
                    userAgent = "test", deviceId = "device", agentVersion = "1"
                )
            )
        }
        val (events, scope) = collectEvents()

        val state = awaitResult<ConsentState> { ok, err -> ZenverexCmp.getAllConsents(ok, err) }.getOrThrow()

        assertFalse(state.explicitConsentAvailable)
        assertEquals(false, state.processingActivityConsents["pa-analytics"])
        assertNull(runBlocking { preferences.getConsentRecord() })
        assertEquals(listOf(ConsentUpdateSource.CONSENT_EXPIRY_ON_ACCESS), events.map { it.source })
        scope.cancel()
    }
}
