/*
 * Shows the consent preference center: it takes its setup from the shared
 * ActivityResultCallback.uiData slot and its managers from ZenverexCmp.container, and finishes at
 * once if either is missing. onCreate loads the current per-activity consent state in a coroutine
 * and only then sets the Compose content, whose callbacks lead to handleSaveConsents, handleCancel
 * or a return to the banner screen. Save and cancel both compare the callback's before-state with
 * the stored state afterwards, notify ConsentUpdateNotifier only on a change, invoke the success
 * or failure callback, clear uiData and finish. navigatingToBanner is set just before finish and
 * chooses which close animation finish applies.
 */
package ai.zenverex.sdk.presentation.preferences

import ai.zenverex.sdk.R
import ai.zenverex.sdk.ZenverexCmp
import ai.zenverex.sdk.data.remote.dto.banner
import ai.zenverex.sdk.data.remote.dto.preferenceCenter
import ai.zenverex.sdk.data.remote.dto.getTrackingTechnologies
import ai.zenverex.sdk.domain.model.ConsentUpdateSource
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.manager.ConsentManager
import ai.zenverex.sdk.manager.ConsentUpdateNotifier
import ai.zenverex.sdk.manager.InitializationData
import ai.zenverex.sdk.presentation.ActivityResultCallback
import ai.zenverex.sdk.presentation.HostWindowStateHelper
import ai.zenverex.sdk.presentation.banner.ConsentBannerActivity
import ai.zenverex.sdk.util.SdkLogger

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.text.font.FontFamily
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PreferenceCenterActivity : AppCompatActivity() {

    /**
     * Both managers are assigned in onCreate only after the container check passes; if onCreate
     * finishes early they stay unset and must not be read.
     */
    private lateinit var consentManager: ConsentManager
    private lateinit var consentUpdateNotifier: ConsentUpdateNotifier
    /**
     * Read from the launch intent; true makes back and swipe-back reopen the banner instead of
     * ending the flow as a cancel.
     */
    private var openedFromBanner = false
    /**
     * Set only by finishToBanner and read by finish, so it must be true before finish runs to get
     * the instant-hide close animation.
     */
    private var navigatingToBanner = false
    /** Set by the first save, so a later tap submits nothing. */
    private var saveStarted = false

    companion object {
        private const val TAG = "PreferenceCenterActivity"
        const val EXTRA_OPENED_FROM_BANNER = "opened_from_banner"

        /**
         * Builds the launch intent; with an Activity context the host's window state is copied
         * into the extras, which onCreate later reapplies to this window.
         */
        fun createIntent(context: Context, openedFromBanner: Boolean): Intent {
            return Intent(context, PreferenceCenterActivity::class.java).apply {
                putExtra(EXTRA_OPENED_FROM_BANNER, openedFromBanner)
                // Activity hosts capture their own window state so this screen can match it.
                // From a non-Activity context we add NEW_TASK as we launch in a new task.
                if (context is Activity) {
                    HostWindowStateHelper.captureHostState(this, context)
                } else {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Enable edge-to-edge using the host's system bar style
        HostWindowStateHelper.enableEdgeToEdgeWithHostStyle(this)

        super.onCreate(savedInstanceState)
        // Defaults to false when the extra is absent, so a bare intent behaves as if the banner
        // was never shown.
        openedFromBanner = intent.getBooleanExtra(EXTRA_OPENED_FROM_BANNER, false)
        // API 34 and above take the per-activity transition override; older versions fall back to
        // the deprecated pending-transition call with the same animations.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_OPEN,
                R.anim.zenverex_slide_in_from_right,
                R.anim.zenverex_no_animation
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(R.anim.zenverex_slide_in_from_right, R.anim.zenverex_no_animation)
        }

        // Apply the host window state captured in the intent extras
        HostWindowStateHelper.applyHostState(intent, window)

        // Apply per-screen window customization after activity-specific settings
        ZenverexCmp.windowCustomizer?.invoke(window)

        // Get dependencies from container
        val container = ZenverexCmp.container
        // Clearing uiData here keeps the launcher's callbacks from lingering for a later screen
        // even though none of them is invoked.
        if (container == null) {
            SdkLogger.e(TAG, "SDK not initialized, cannot show preference center")
            ActivityResultCallback.clearUIData()
            finish()
            return
        }

        this.consentManager = container.consentManager
        this.consentUpdateNotifier = container.consentUpdateNotifier

        // uiData is a process-wide slot filled by whoever started this screen; every exit path
        // below clears it once it has been used.
        val callbackData = ActivityResultCallback.uiData

        // Close the activity if we don't have any callbacks for it
        if (callbackData == null) {
            SdkLogger.e(TAG, "No callbacks found for preference center, closing prematurely")
            container.logManager.error(
                TAG,
                "No callbacks found for preference center, closing prematurely",
                "onCreate"
            )
            ActivityResultCallback.clearUIData()
            finish()
            return
        }

        // The back handler is registered before content loads, so back works while the consent
        // state is still being read.
        addBackButtonPressHandler(callbackData)


        // The consent state and font are resolved before setContent, so the screen first composes
        // with loaded values and shows nothing until then.
        lifecycleScope.launch {
            val processingActivityConsentState = consentManager.getCurrentProcessingActivityConsents(
                callbackData.initData.trackingTechnologies.getTrackingTechnologies(),
                callbackData.initData.processingActivities.results,
                callbackData.initData.behaviorProperties
            )
            // Falls back to the default font when there is no font config or the config yields no
            // family.
            val fontFamily = callbackData.initData.fontConfig?.toFontFamily(this@PreferenceCenterActivity)
                ?: FontFamily.Default

            withContext(Dispatchers.Main) {
                setContent {
                    PreferenceCenter(
                        bannerConfig = callbackData.initData.bannerConfig,
                        preferenceCenter = callbackData.initData.localeContent.preferenceCenter,
                        banner = callbackData.initData.localeContent.banner,
                        processingActivities = callbackData.initData.processingActivities.results,
                        vendorInfo = processingActivityConsentState,
                        onConfirmConsent = { processingActivityConsentState, action ->
                            lifecycleScope.launch {
                                // Each tap starts its own coroutine. handleSaveConsents ignores
                                // every tap after the first.
                                handleSaveConsents(callbackData.initData, processingActivityConsentState, action)
                            }
                        },
                        onCloseBanner = {
                            lifecycleScope.launch {
                                // Closing from the screen is handled like a cancel: nothing is
                                // submitted and the current stored state is reported as a success.
                                handleCancel(callbackData.initData)
                            }
                        },
                        fontFamily = fontFamily,
                        // Swiping back returns to the banner; only wired when we actually came from a banner.
                        onNavigateBack = if (openedFromBanner) {
                            {
                                // Forwarding the host state lets the banner match this window;
                                // finishToBanner is used so this screen vanishes without its
                                // slide-out.
                                val bannerIntent = ConsentBannerActivity.createIntent(this@PreferenceCenterActivity, true)
                                HostWindowStateHelper.forwardHostState(intent, bannerIntent)
                                startActivity(bannerIntent)
                                finishToBanner()
                            }
                        } else null,
                    )
                }
            }
        }

    }

    /**
     * Back always reaches this callback, since it is created enabled and never disabled.
     */
    private fun addBackButtonPressHandler(callbackData: ActivityResultCallback.ConsentUICallbackData) {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (openedFromBanner) {
                    val bannerIntent = ConsentBannerActivity.createIntent(this@PreferenceCenterActivity, true)
                    HostWindowStateHelper.forwardHostState(intent, bannerIntent)
                    startActivity(bannerIntent)
                    // Plain finish leaves navigatingToBanner false, so the normal slide-out plays
                    // here, unlike the swipe-back path.
                    finish()
                } else {
                    // Without a banner to return to, back ends the flow the same way as the close
                    // button.
                    lifecycleScope.launch {
                        handleCancel(callbackData.initData)
                    }
                }
            }
        })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Re-apply the host's window appearance when focus returns
        if (hasFocus) {
            // Focus can come back after other windows have changed the system bars, so the host
            // appearance and the customizer are applied again.
            HostWindowStateHelper.applyWindowAppearance(intent, window)
            // Re-apply per-screen window customization
            ZenverexCmp.windowCustomizer?.invoke(window)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Works out accept-all and reject-all flags from the action, submits the decisions, compares
     * before and after state and reports the result to the launcher's callbacks.
     */
    private suspend fun handleSaveConsents(
        initData: InitializationData,
        processingActivityDecisions: Map<String, Boolean>,
        action: ConsentAction
    ) {
        // A second tap while the first save runs would submit and report a second time.
        if (saveStarted) return
        // Set before the first suspension point and never reset, so only the first tap submits,
        // even if that save fails.
        saveStarted = true
        try {
            val callbackData = ActivityResultCallback.uiData ?: return

            // The first flag means all accepted and the second all rejected; a mixed choice yields
            // false for both.
            val (allAccepted, allRejected) = when (action) {
                ConsentAction.ACCEPT_ALL -> {
                    Pair(true, false)
                }
                ConsentAction.REJECT_ALL -> {
                    Pair(false, true)
                }
                ConsentAction.SAVE -> {
                    // Always-active activities are left out, since the user cannot switch them
                    // off.
                    val nonEssentialPAs = initData.processingActivities.results.filter { !it.alwaysActive }

                    if (nonEssentialPAs.isEmpty()) {
                        // With no optional activities a save counts as accept-all.
                        Pair(true, false)
                    } else {
                        // Example: optional ids a and b with decisions {a: true, b: false} give
                        // (false, false); an id missing from the map is neither true nor false, so
                        // it blocks both flags.
                        val allAccepted = nonEssentialPAs.all { processingActivityDecisions[it.paId] == true }
                        val allRejected = nonEssentialPAs.all { processingActivityDecisions[it.paId] == false }
                        Pair(allAccepted, allRejected)
                    }
                }
            }

            // Call ConsentManager to submit consents
            val result = consentManager.submitConsent(
                initData,
                processingActivityDecisions,
                allAccepted,
                allRejected
            )

            // Get the consent state after update to determine if it changed
            val afterConsentState = consentManager.getConsentState(
                initData.trackingTechnologies.getTrackingTechnologies(),
                initData.processingActivities.results,
                initData.behaviorProperties
            )

            // Check if consent state changed
            val isConsentChanged = callbackData.beforeConsentState?.let {
                // Without a before-state the change check is skipped and treated as no change.
                consentManager.isConsentChanged(it, afterConsentState)
            } ?: false

            SdkLogger.d(TAG, "Preference Center save completed, isConsentChanged=$isConsentChanged")

            // Notify about consent update only if consent state changed
            if (isConsentChanged && result.isSuccess) {
                // Notification needs both a real change and a successful submit, so a failed save
                // never reports new state.
                consentUpdateNotifier.notifyConsentUpdate(afterConsentState.consentState, ConsentUpdateSource.PREFERENCE_CENTER_ACTION)
            }

            // Invoke callback
            if (result.isSuccess) {
                // Callbacks and finish run on the main thread; uiData is cleared right after the
                // callback so it fires once.
                withContext(Dispatchers.Main) {
                    callbackData.invokeSuccess(afterConsentState.consentState, isConsentChanged)
                    ActivityResultCallback.clearUIData()
                    finish()
                }
            } else {
                SdkLogger.d(TAG, "Consents save failed in Preference Center, isConsentChanged=$isConsentChanged")
                withContext(Dispatchers.Main) {
                    // Any failure that is not a ZenverexError is reported as a DATABASE_ERROR with
                    // a generic message.
                    val error = result.exceptionOrNull() as? ZenverexError
                        ?: ZenverexError(
                            code = ErrorCode.DATABASE_ERROR,
                            message = "Failed to save consent"
                        )
                    // Failure still finishes the screen, so the user is not left on it after an
                    // error.
                    callbackData.invokeFailure(error)
                    ActivityResultCallback.clearUIData()
                    finish()
                }
            }

        } catch (e: Exception) {
            // Covers exceptions thrown by submission, state reads or callbacks, which the result
            // check above would not catch.
            SdkLogger.e(TAG, "Error saving consents: ${e.message}", e)

            ZenverexCmp.container?.logManager?.error(
                TAG,
                "Error saving consents",
                "handleSaveConsents",
                throwable = e
            )

            // uiData is read again here because the main-path variable is out of scope; if it was
            // already cleared the failure callback is skipped but the screen still finishes.
            val callbackData = ActivityResultCallback.uiData
            withContext(Dispatchers.Main) {
                callbackData?.invokeFailure(
                    ZenverexError.from(e, ErrorCode.DATABASE_ERROR)
                )
                ActivityResultCallback.clearUIData()
                finish()
            }
        }
    }

    /**
     * Submits nothing; reports the stored state, which may differ from the before-state if it
     * changed while this screen was open.
     */
    private suspend fun handleCancel(initData: InitializationData) {
        try {
            val callbackData = ActivityResultCallback.uiData ?: return

            // Get the current consent state
            val afterConsentState = consentManager.getConsentState(
                initData.trackingTechnologies.getTrackingTechnologies(),
                initData.processingActivities.results,
                initData.behaviorProperties
            )

            // Check if consent changed
            val isConsentChanged = callbackData.beforeConsentState?.let {
                // Without a before-state the change check is skipped and treated as no change.
                consentManager.isConsentChanged(it, afterConsentState)
            } ?: false

            // Only notify if consent changed
            if (isConsentChanged) {
                consentUpdateNotifier.notifyConsentUpdate(afterConsentState.consentState, ConsentUpdateSource.PREFERENCE_CENTER_ACTION)
            }

            // Invoke success callback
            withContext(Dispatchers.Main) {
                // Cancel is reported as a success carrying the current state and the change flag.
                callbackData.invokeSuccess(afterConsentState.consentState, isConsentChanged)
                ActivityResultCallback.clearUIData()
                finish()
            }

        } catch (e: Exception) {
            SdkLogger.e(TAG, "Error handling cancel: ${e.message}", e)

            ZenverexCmp.container?.logManager?.error(
                TAG,
                "Error handling cancel",
                "handleCancel",
                throwable = e
            )

            // If uiData was already cleared no failure is delivered, but the screen still closes.
            val callbackData = ActivityResultCallback.uiData
            withContext(Dispatchers.Main) {
                callbackData?.invokeFailure(
                    ZenverexError.from(e, ErrorCode.DATABASE_ERROR)
                )
                ActivityResultCallback.clearUIData()
                finish()
            }
        }
    }

    /**
     * Finishes on the way back to the [ConsentBannerActivity], hiding this screen first
     * so it closes without its own slide-out animation.
     */
    private fun finishToBanner() {
        // Must be set before finish, which reads it to pick the close animation.
        navigatingToBanner = true
        window.decorView.visibility = View.INVISIBLE
        finish()
    }

    @Suppress("DEPRECATION")
    override fun finish() {
        // The transition override only takes effect when called right after finish, so it follows
        // super.finish.
        super.finish()
        // Both branches give the screen underneath no animation; only this screen's exit differs,
        // hiding at once or sliding out to the right.
        if (navigatingToBanner) {
            // Reveal the banner with no motion.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overrideActivityTransition(
                    OVERRIDE_TRANSITION_CLOSE,
                    R.anim.zenverex_no_animation,
                    R.anim.zenverex_instant_hide
                )
            } else {
                overridePendingTransition(R.anim.zenverex_no_animation, R.anim.zenverex_instant_hide)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                R.anim.zenverex_no_animation,
                R.anim.zenverex_slide_out_to_right
            )
        } else {
            overridePendingTransition(R.anim.zenverex_no_animation, R.anim.zenverex_slide_out_to_right)
        }
    }
}
