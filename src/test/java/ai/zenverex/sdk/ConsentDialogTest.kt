package ai.zenverex.sdk

import ai.zenverex.sdk.TestHost.awaitResult
import ai.zenverex.sdk.TestHost.idleUntil
import ai.zenverex.sdk.TestHost.runSuspend
import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.domain.model.ConsentUpdateEvent
import ai.zenverex.sdk.domain.model.ConsentUpdateSource
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.presentation.TestTags
import ai.zenverex.sdk.util.CustomTabsLauncher
import android.content.Intent
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontFamily
import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's activity that shows the consent UI. */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

@RunWith(RobolectricTestRunner::class)
class ConsentDialogTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var activity: HostActivity
    private val events = mutableListOf<ConsentUpdateEvent>()
    private lateinit var scope: CoroutineScope
    private var outcome: Result<Pair<ConsentState, Boolean>>? = null

    private fun start(appVersion: String = "1.0.0") {
        TestHost.setUp()
        TestHost.initialize(appVersion).getOrThrow()
        scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { ZenverexCmp.consentUpdates.collect { events += it } }
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        if (::scope.isInitialized) scope.cancel()
        TestHost.tearDown()
    }

    private val onSuccess = { state: ConsentState, changed: Boolean -> outcome = Result.success(state to changed) }
    private val onFailure = { error: ZenverexError -> outcome = Result.failure<Pair<ConsentState, Boolean>>(error) }

    /** The node with [tag], once the consent UI shows it. */
    private fun node(tag: String): SemanticsNodeInteraction {
        // Until the screen is up there may be no Compose hierarchy to look in.
        idleUntil { runCatching { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false) }
        return compose.onNodeWithTag(tag)
    }

    private fun assertGone(tag: String) {
        compose.waitForIdle()
        compose.onNodeWithTag(tag).assertDoesNotExist()
    }

    private fun awaitOutcome(): Pair<ConsentState, Boolean> {
        idleUntil { outcome != null }
        return outcome!!.getOrThrow().also { outcome = null }
    }

    private fun showBanner() {
        ZenverexCmp.showConsentBanner(activity, onSuccess, onFailure)
        node(TestTags.BANNER_TITLE)
    }

    private fun storedConsents() = TestHost.awaitResult<ConsentState> { ok, err -> ZenverexCmp.getAllConsents(ok, err) }
        .getOrThrow().processingActivityConsents

    private fun queuedConsents() = runSuspend { ZenverexCmp.container!!.preferences.getConsentQueue() }

    private fun textStyle(tag: String) = mutableListOf<TextLayoutResult>().also {
        node(tag).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(it)
    }.single().layoutInput

    @Test
    fun bannerShowsServedTextsAndAcceptAllIsStoredQueuedAndAnnounced() {
        start()
        showBanner()
        assertEquals("We value your privacy", textStyle(TestTags.BANNER_TITLE).text.text)
        node(TestTags.BANNER_ACCEPT_ALL_BUTTON).performClick()

        val (state, changed) = awaitOutcome()
        assertTrue(changed)
        assertTrue(state.explicitConsentAvailable)
        assertTrue(state.processingActivityConsents.values.all { it })
        assertEquals(state.processingActivityConsents, storedConsents())
        idleUntil { TestHost.standIn.consents.size == 1 }
        assertEquals(listOf(ConsentUpdateSource.BANNER_ACTION), events.map { it.source })
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ConsentDialogFragment") == null }
    }

    @Test
    fun rejectAllKeepsAlwaysActiveAndCloseFollowsOnUserCloseBanner() {
        start()
        showBanner()
        node(TestTags.BANNER_REJECT_ALL_BUTTON).performClick()
        assertEquals(
            mapOf("pa-essential" to true, "pa-analytics" to false, "pa-marketing" to false, "pa-fraud" to false),
            awaitOutcome().first.processingActivityConsents
        )

        // Served onUserCloseBanner for 1.0.0 rejects all: same choices again, so nothing changes.
        showBanner()
        node(TestTags.BANNER_CLOSE_BUTTON).performClick()
        val (state, changed) = awaitOutcome()
        assertFalse(changed)
        assertEquals(false, state.processingActivityConsents["pa-analytics"])
        idleUntil { TestHost.standIn.consents.size == 2 }
    }

    @Test
    fun closeAcceptsAllOrKeepsChoicesAsOnUserCloseBannerSays() {
        start("2.0.0")
        showBanner()
        node(TestTags.BANNER_CLOSE_BUTTON).performClick()
        val (accepted, _) = awaitOutcome()
        assertTrue(accepted.explicitConsentAvailable)
        idleUntil { TestHost.standIn.consents.size == 1 }

        // 3.0.0 serves another value: the current choices are kept, nothing is stored or queued.
        TestHost.initialize("3.0.0").getOrThrow()
        showBanner()
        node(TestTags.BANNER_CLOSE_BUTTON).performClick()
        val (kept, changed) = awaitOutcome()
        assertFalse(changed)
        assertEquals(accepted.processingActivityConsents, kept.processingActivityConsents)
        assertTrue(queuedConsents().isEmpty())
        assertEquals(1, TestHost.standIn.consents.size)
    }

    @Test
    fun secondShowWhileOpenFailsWithUiError() {
        start()
        showBanner()
        val second = awaitResult<Pair<ConsentState, Boolean>> { ok, err ->
            ZenverexCmp.showConsentBanner(activity, { s, c -> ok(s to c) }, err)
        }
        assertEquals(ErrorCode.UI_ERROR, (second.exceptionOrNull() as ZenverexError).code)
        node(TestTags.BANNER_TITLE).assertExists()
    }

    @Test
    fun managePreferencesOpensCentreAndBackReturnsToBanner() {
        start()
        showBanner()
        node(TestTags.BANNER_MANAGE_PREFERENCES_BUTTON).performClick()
        node(TestTags.PREFERENCE_CENTER_TITLE)
        node(TestTags.processingActivityItem("pa-analytics"))
        // Activities that are not visible get no row.
        assertGone(TestTags.processingActivityItem("pa-fraud"))

        compose.onNodeWithContentDescription("Back").performClick()
        node(TestTags.BANNER_TITLE)
        assertGone(TestTags.PREFERENCE_CENTER_CONTAINER)
    }

    @Test
    fun preferenceCentreSavesToggledChoiceAndOffersAllOrNothing() {
        start()
        ZenverexCmp.showConsentPreferenceCenter(activity, onSuccess, onFailure)
        node(TestTags.processingActivityToggle("pa-analytics")).performClick()
        // The always-active activity cannot be turned off.
        node(TestTags.processingActivityToggle("pa-essential")).performClick()
        node(TestTags.PREFERENCE_CENTER_SAVE_BUTTON).performClick()

        val expected = mapOf("pa-essential" to true, "pa-analytics" to true, "pa-marketing" to false, "pa-fraud" to false)
        val (saved, changed) = awaitOutcome()
        assertTrue(changed)
        assertEquals(expected, saved.processingActivityConsents)
        assertEquals(expected, storedConsents())

        ZenverexCmp.showConsentPreferenceCenter(activity, onSuccess, onFailure)
        node(TestTags.PREFERENCE_CENTER_ACCEPT_ALL_BUTTON).performClick()
        assertTrue(awaitOutcome().first.processingActivityConsents.values.all { it })

        ZenverexCmp.showConsentPreferenceCenter(activity, onSuccess, onFailure)
        node(TestTags.PREFERENCE_CENTER_REJECT_ALL_BUTTON).performClick()
        assertEquals(listOf("pa-essential"), awaitOutcome().first.processingActivityConsents.filterValues { it }.keys.toList())

        ZenverexCmp.showConsentPreferenceCenter(activity, onSuccess, onFailure)
        node(TestTags.PREFERENCE_CENTER_CLOSE_BUTTON).performClick()
        val (cancelled, cancelChanged) = awaitOutcome()
        assertFalse(cancelChanged)
        assertEquals(listOf("pa-essential"), cancelled.processingActivityConsents.filterValues { it }.keys.toList())
        assertEquals(List(3) { ConsentUpdateSource.PREFERENCE_CENTER_ACTION }, events.map { it.source })
    }

    @Test
    fun bannerIfRequiredShowsOnlyWithoutValidConsentAndWhenConfigured() {
        start()
        ZenverexCmp.showConsentBannerIfRequired(activity, onSuccess, onFailure)
        node(TestTags.BANNER_ACCEPT_ALL_BUTTON).performClick()
        awaitOutcome()

        // A valid consent exists: answered at once, no dialog.
        ZenverexCmp.showConsentBannerIfRequired(activity, onSuccess, onFailure)
        val (state, changed) = awaitOutcome()
        assertTrue(state.explicitConsentAvailable)
        assertFalse(changed)
        assertGone(TestTags.BANNER_CONTAINER)

        // Without consent, but the region (3.0.0) does not show a banner.
        runSuspend { ZenverexCmp.container!!.preferences.clearConsentRecord() }
        TestHost.initialize("3.0.0").getOrThrow()
        val notShown = runSuspend { ZenverexCmp.showConsentBannerIfRequired(activity) }.getOrThrow()
        assertFalse(notShown.consentState.explicitConsentAvailable)
        assertGone(TestTags.BANNER_CONTAINER)
    }

    @Test
    fun windowCustomizerDarkModeAndFontReachTheDialog() {
        start()
        var customized: Window? = null
        ZenverexCmp.setWindowCustomizer { customized = it }
        showBanner()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("ConsentDialogFragment") as DialogFragment).dialog!!
        assertSame(dialog.window, customized)
        assertEquals(Color(0xFF1A1A1A), textStyle(TestTags.BANNER_TITLE).style.color)
        dialog.dismiss()

        ZenverexCmp.setDarkModeOverride(true)
        TestHost.initialize(fontConfig = ZenverexFontConfig.FromCompose(FontFamily.Serif)).getOrThrow()
        showBanner()
        val title = textStyle(TestTags.BANNER_TITLE).style
        assertEquals(Color(0xFFF5F5F5), title.color)
        assertEquals(FontFamily.Serif, title.fontFamily)
    }

    @Test
    fun descriptionPlaceholdersBecomeLinksThatOpenInCustomTab() {
        start()
        showBanner()
        val text = textStyle(TestTags.BANNER_DESCRIPTION).text
        val links = text.getStringAnnotations("URL", 0, text.length).map { text.substring(it.start, it.end) to it.item }
        assertEquals(
            listOf(
                "privacy policy" to "https://privacy.zenverex.example/policy",
                "privacy portal" to "https://privacy.zenverex.example/dsr",
            ),
            links
        )

        // What a tap on a link runs (Robolectric's text layout gives no glyph positions to tap).
        CustomTabsLauncher.launchUrl(activity, links.first().second)
        val opened: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://privacy.zenverex.example/policy", opened.dataString)
        assertTrue(opened.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }
}
