package ai.zenverex.sdk

import ai.zenverex.sdk.TestHost.app
import ai.zenverex.sdk.TestHost.awaitResult
import ai.zenverex.sdk.TestHost.idleUntil
import ai.zenverex.sdk.TestHost.runSuspend
import ai.zenverex.sdk.domain.model.ConsentResult
import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.domain.model.ConsentUpdateEvent
import ai.zenverex.sdk.domain.model.ConsentUpdateSource
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import android.net.ConnectivityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val cloudUser = "user-with-cloud-consent"
    private val cloudConsents = mapOf("pa-essential" to true, "pa-analytics" to true, "pa-marketing" to false, "pa-fraud" to false)
    private val events = mutableListOf<ConsentUpdateEvent>()
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    @Before
    fun setUp() {
        TestHost.setUp()
    }

    @After
    fun tearDown() {
        scope.cancel()
        TestHost.tearDown()
    }

    private fun initialize(externalUserId: String? = null) {
        TestHost.initialize(externalUserId = externalUserId).getOrThrow()
        scope.launch { ZenverexCmp.consentUpdates.collect { events += it } }
    }

    /** Stores a consent as the consent UI does, before anyone logs in. */
    private fun consentAnonymously(accept: Boolean) {
        val container = ZenverexCmp.container!!
        val initData = container.initializationManager.getInitializationData()!!
        runSuspend {
            container.consentManager.submitConsent(
                initData,
                initData.processingActivities.results.associate { it.paId to (accept || it.alwaysActive) },
                acceptedAll = accept,
                rejectedAll = !accept,
            )
        }.getOrThrow()
    }

    private fun login(externalUserId: String): Result<ConsentResult> = runSuspend { ZenverexCmp.onLogin(externalUserId) }

    private fun consents() = awaitResult<ConsentState> { ok, err -> ZenverexCmp.getAllConsents(ok, err) }.getOrThrow()

    private fun knownUserRequests() = TestHost.standIn.takeRequests().count { it.path!!.contains("/known-user/") }

    @Test
    fun loginWithNewerCloudConsentReplacesLocalConsent() {
        initialize()
        consentAnonymously(accept = false)

        val result = login(cloudUser).getOrThrow()

        assertTrue(result.isConsentChanged)
        assertEquals(cloudConsents, result.consentState.processingActivityConsents)
        assertEquals(cloudConsents, consents().processingActivityConsents)
        assertEquals(listOf(ConsentUpdateSource.ON_LOGIN), events.map { it.source })
        assertEquals(cloudUser, runSuspend { ZenverexCmp.getCurrentUserId() })
    }

    @Test
    fun loginRetriedAfterAFailedFetchReconcilesConsent() {
        initialize()
        consentAnonymously(accept = false)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = connectivity.getNetworkCapabilities(connectivity.activeNetwork)!!

        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        assertEquals(ErrorCode.NETWORK_ERROR, (login(cloudUser).exceptionOrNull() as ZenverexError).code)
        assertNull(runSuspend { ZenverexCmp.getCurrentUserId() })

        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val result = login(cloudUser).getOrThrow()
        assertTrue(result.isConsentChanged)
        assertEquals(cloudConsents, consents().processingActivityConsents)
        assertEquals(cloudUser, runSuspend { ZenverexCmp.getCurrentUserId() })
    }

    @Test
    fun loginOfUnknownUserPromotesLocalAnonymousConsent() {
        initialize()
        consentAnonymously(accept = true)

        assertFalse(login("user-new-to-the-server").getOrThrow().isConsentChanged)

        // Queued for the server under that user: still queued, or already posted.
        TestHost.awaitIdleWork()
        val queued = runSuspend { ZenverexCmp.container!!.preferences.getConsentQueue() }.map { it.jsonPayload }
        val promoted = TestHost.standIn.consents + queued.map { TestHost.json(it) }
        val forUser = promoted.single { it["externalUserId"] == "user-new-to-the-server" }
        assertEquals(true, forUser["acceptedAll"])
        assertNotNull(forUser["userId"])
        assertEquals(forUser["userId"], runSuspend { ZenverexCmp.container!!.preferences.getZenverexUserId() })
    }

    @Test
    fun reconciliationRules() {
        initialize()
        login(cloudUser).getOrThrow()
        TestHost.standIn.takeRequests()

        // The same user again: no fetch, nothing changes.
        assertFalse(login(cloudUser).getOrThrow().isConsentChanged)
        assertEquals(0, knownUserRequests())

        // Logout forgets the user but keeps the consent on the device.
        ZenverexCmp.onLogout()
        idleUntil { runSuspend { ZenverexCmp.getCurrentUserId() } == null }
        var callbackUserId: String? = "unset"
        ZenverexCmp.getCurrentUserId { callbackUserId = it }
        idleUntil { callbackUserId != "unset" }
        assertNull(callbackUserId)
        assertEquals(cloudConsents, consents().processingActivityConsents)

        // Another user with no consent anywhere: the previous user's consent is cleared.
        val result = login("user-without-consent").getOrThrow()
        assertTrue(result.isConsentChanged)
        assertFalse(result.consentState.explicitConsentAvailable)
        assertFalse(consents().explicitConsentAvailable)
        assertEquals("user-without-consent", runSuspend { ZenverexCmp.getCurrentUserId() })
    }

    @Test
    fun loginFailsWithoutInitialization() {
        assertEquals(ErrorCode.INITIALIZATION_ERROR, (login(cloudUser).exceptionOrNull() as ZenverexError).code)

        assertTrue(TestHost.initialize("4.0.0").isFailure)
        assertEquals(ErrorCode.INITIALIZATION_FAILED, (login(cloudUser).exceptionOrNull() as ZenverexError).code)
    }

    @Test
    fun initializeWithExternalUserIdLogsThatUserIn() {
        initialize(externalUserId = cloudUser)

        assertEquals(cloudUser, runSuspend { ZenverexCmp.getCurrentUserId() })
        assertEquals(cloudConsents, consents().processingActivityConsents)
    }
}
