/*
 * Robolectric tests of ConsentBannerActivity and PreferenceCenterActivity. Before each screen is
 * started, pendUiData stores callback data through ActivityResultCallback.setUIData. Its success
 * callback records outcome, and its failure callback rethrows. The tests find Compose nodes by
 * test tag, click them, and check three things: the outcome, the consents that getAllConsents
 * returns, and which activity started next. Without pending data, either activity is finishing as
 * soon as it is built.
 */
package ai.zenverex.sdk

import ai.zenverex.sdk.TestHost.awaitResult
import ai.zenverex.sdk.TestHost.idleUntil
import ai.zenverex.sdk.data.remote.dto.getTrackingTechnologies
import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.presentation.ActivityResultCallback
import ai.zenverex.sdk.presentation.TestTags
import ai.zenverex.sdk.presentation.banner.ConsentBannerActivity
import ai.zenverex.sdk.presentation.preferences.PreferenceCenterActivity
import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ConsentActivitiesTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var host: HostActivity
    /**
     * The consent state and changed flag from the success callback. It stays null until a screen
     * reports.
     */
    private var outcome: Pair<ConsentState, Boolean>? = null

    @Before
    fun setUp() {
        TestHost.setUp()
        TestHost.initialize().getOrThrow()
        host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = TestHost.tearDown()

    /** Leaves consent-UI data pending, as showConsentBannerAction does before it opens a screen. */
    private fun pendUiData() {
        val container = ZenverexCmp.container!!
        val initData = container.initializationManager.getInitializationData()!!
        // The current consent state, computed from the initialized data, is the before state
        // handed to the screen.
        val before = TestHost.runSuspend {
            container.consentManager.getConsentState(
                initData.trackingTechnologies.getTrackingTechnologies(),
                initData.processingActivities.results,
                initData.behaviorProperties
            )
        }
        // setUIData must report true. The failure callback rethrows, so any screen error fails the
        // test.
        assertTrue(
            ActivityResultCallback.setUIData(
                ActivityResultCallback.ConsentUICallbackData(initData, before, { s, c -> outcome = s to c }, { throw it })
            )
        )
    }

    private fun <T : Activity> start(intent: Intent, type: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup()

    /** The node with [tag], once the screen shows it. */
    private fun shown(tag: String): SemanticsNodeInteraction {
        // Until the screen is up there may be no Compose hierarchy to look in.
        idleUntil { runCatching { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false) }
        return compose.onNodeWithTag(tag)
    }

    /**
     * awaitResult turns the callback pair into a Result, and getOrThrow fails the test on an
     * error.
     */
    private fun consents() = awaitResult<ConsentState> { ok, err -> ZenverexCmp.getAllConsents(ok, err) }
        .getOrThrow().processingActivityConsents

    @Test
    fun bannerActivityAcceptsAllAndOpensPreferenceCentre() {
        pendUiData()
        val banner = start(ConsentBannerActivity.createIntent(host), ConsentBannerActivity::class.java)
        shown(TestTags.BANNER_ACCEPT_ALL_BUTTON).performClick()
        idleUntil { outcome != null }
        // Accept all reports changed as true, and every stored processing activity consent is then
        // true.
        assertTrue(outcome!!.second)
        assertTrue(consents().values.all { it })
        idleUntil { banner.get().isFinishing }
        banner.destroy()

        // Fresh data is pended before the second banner is started.
        pendUiData()
        val again = start(ConsentBannerActivity.createIntent(host), ConsentBannerActivity::class.java)
        shown(TestTags.BANNER_MANAGE_PREFERENCES_BUTTON).performClick()
        // The started intent targets the preference center with the opened-from-banner extra set,
        // and the banner finishes.
        val next = shadowOf(again.get()).nextStartedActivity
        assertEquals(PreferenceCenterActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(PreferenceCenterActivity.EXTRA_OPENED_FROM_BANNER, false))
        assertTrue(again.get().isFinishing)
        again.destroy()

        // Started without pending data, it closes at once.
        ActivityResultCallback.clearUIData()
        assertTrue(start(ConsentBannerActivity.createIntent(host), ConsentBannerActivity::class.java).get().isFinishing)
    }

    @Test
    fun preferenceCentreActivitySavesChoicesAndGoesBackToBanner() {
        pendUiData()
        // Passing true marks the screen as opened from the banner, so Back starts the banner and
        // finishes this screen.
        val fromBanner = start(PreferenceCenterActivity.createIntent(host, true), PreferenceCenterActivity::class.java)
        shown(TestTags.PREFERENCE_CENTER_TITLE)
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(ConsentBannerActivity::class.java.name, shadowOf(fromBanner.get()).nextStartedActivity.component!!.className)
        assertTrue(fromBanner.get().isFinishing)
        fromBanner.destroy()

        val centre = start(PreferenceCenterActivity.createIntent(host, false), PreferenceCenterActivity::class.java)
        // The list scrolls: its last row is below the fold of Robolectric's small screen.
        shown(TestTags.processingActivityToggle("pa-marketing")).performScrollTo().performClick()
        shown(TestTags.PREFERENCE_CENTER_SAVE_BUTTON).performClick()
        idleUntil { outcome != null }
        // Save reports the whole map, not only the toggled row, and the same map is what
        // getAllConsents returns afterwards.
        val expected = mapOf("pa-essential" to true, "pa-analytics" to false, "pa-marketing" to true, "pa-fraud" to false)
        assertEquals(expected, outcome!!.first.processingActivityConsents)
        assertEquals(expected, consents())
        idleUntil { centre.get().isFinishing }
        centre.destroy()

        ActivityResultCallback.clearUIData()
        // With no pending data, the preference center also finishes on start.
        assertTrue(start(PreferenceCenterActivity.createIntent(host, false), PreferenceCenterActivity::class.java).get().isFinishing)
    }
}
