/*
 * Shows the consent banner as its own Activity and turns the user's choice into a consent result
 * for the caller. Callbacks and the initialization data come from the shared
 * ActivityResultCallback.uiData, and managers come from ZenverexCmp.container, so both must be set
 * before the Activity is launched. Accept All and Reject All build one decision per processing
 * activity and submit them through ConsentManager. Saving a preference submits nothing and only
 * reports the current state. Each path then reads the state after the action, compares it with the
 * stored before-state, notifies listeners if it changed, invokes the success or failure callback,
 * clears the shared data and finishes.
 */
package ai.zenverex.sdk.presentation.banner

import ai.zenverex.sdk.R
import ai.zenverex.sdk.ZenverexCmp
import ai.zenverex.sdk.data.remote.dto.banner
import ai.zenverex.sdk.data.remote.dto.getTrackingTechnologies
import ai.zenverex.sdk.domain.model.ConsentUpdateSource
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.manager.ConsentManager
import ai.zenverex.sdk.manager.ConsentUpdateNotifier
import ai.zenverex.sdk.manager.InitializationData
import ai.zenverex.sdk.presentation.ActivityResultCallback
import ai.zenverex.sdk.presentation.HostWindowStateHelper
import ai.zenverex.sdk.presentation.preferences.PreferenceCenterActivity
import ai.zenverex.sdk.util.SdkLogger

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Full-screen Activity that displays the consent banner.
 */
class ConsentBannerActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate only after the container check passes; when onCreate returns early the
     * content is never set, so no handler reads these fields unassigned.
     */
    private lateinit var consentManager: ConsentManager
    private lateinit var consentUpdateNotifier: ConsentUpdateNotifier
    /** Set by the first Accept All or Reject All, so a later tap submits nothing. */
    private var consentSubmissionStarted = false

    companion object {
        private const val TAG = "ConsentBannerActivity"
        /**
         * Read in onCreate; when true, the enter transition is replaced by the no-animation
         * resources.
         */
        const val EXTRA_SKIP_ANIMATION = "skip_animation"

        /**
         * Creates an Intent to launch this Activity.
         * @param context The context to create the Intent from
         * @param skipAnimation If true, disables the enter animation
         */
        fun createIntent(context: Context, skipAnimation: Boolean = false): Intent {
            return Intent(context, ConsentBannerActivity::class.java).apply {
                putExtra(EXTRA_SKIP_ANIMATION, skipAnimation)
                // An Activity context lets the host's window state be copied into the Intent
                // extras, which applyHostState and applyWindowAppearance read later; any other
                // context gets FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
                // Activity from outside an Activity.
                if (context is Activity) {
                    HostWindowStateHelper.captureHostState(this, context)
                } else {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }
    }

    /**
     * Tracks the user's consent action
     */
    private enum class BannerConsentAction {
        /**
         * Used only by handleConsentSubmission, where it chooses the log label, the per-activity
         * decisions and the acceptedAll/rejectedAll flags.
         */
        ACCEPT_ALL,
        REJECT_ALL
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the edge-to-edge window setup is in place before the
        // Activity's own creation runs.
        HostWindowStateHelper.enableEdgeToEdgeWithHostStyle(this)
        super.onCreate(savedInstanceState)

        // Handle skip-animation request
        if (intent.getBooleanExtra(EXTRA_SKIP_ANIMATION, false)) {
            // API 34 and above use overrideActivityTransition for the open transition; older
            // versions fall back to overridePendingTransition with the same two animation
            // resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Android 14+: Use override Activity Transitions with no animations
                overrideActivityTransition(
                    OVERRIDE_TRANSITION_OPEN,
                    R.anim.zenverex_no_animation,
                    R.anim.zenverex_instant_hide
                )
            } else {
                overridePendingTransition(
                    R.anim.zenverex_no_animation,
                    R.anim.zenverex_instant_hide
                )
            }
        }

        // The host state is applied first and the app-supplied windowCustomizer second, so the
        // customizer's changes win over the copied host styling.
        HostWindowStateHelper.applyHostState(intent, window)
        ZenverexCmp.windowCustomizer?.invoke(window)

        // Get SDK container for dependency access
        val container = ZenverexCmp.container
        // With no container there are no managers to save with, so the shared UI data is cleared
        // and the banner closes without invoking any callback.
        if (container == null) {
            SdkLogger.e(TAG, "SDK not initialized, cannot show banner")
            ActivityResultCallback.clearUIData()
            finish()
            return
        }

        consentManager = container.consentManager
        consentUpdateNotifier = container.consentUpdateNotifier

        // Get UI data from singleton
        val callbackData = ActivityResultCallback.uiData
        // Missing UI data means there is no callback to report to; unlike the container case, this
        // one is also sent to the container's log manager.
        if (callbackData == null) {
            val errorMsg = "No callbacks found for banner, closing banner prematurely"
            SdkLogger.e(TAG, errorMsg)
            container.logManager.error(TAG, errorMsg, "onCreate")
            ActivityResultCallback.clearUIData()
            finish()
            return
        }

        setContent {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    /**
                     * Banner has no back navigation.
                     * This empty handler intercepts the back press to prevent the banner from being dismissed
                     * when back is pressed. 
                     */
                }
            })

            // Falls back to the default font when no font configuration was provided.
            val fontFamily = callbackData.initData.fontConfig?.toFontFamily(this)
                ?: FontFamily.Default

            // Use safeDrawing to properly handle edge-to-edge mode
            Scaffold(
                containerColor = Color.Transparent,
                contentWindowInsets = WindowInsets.safeDrawing
            ) { paddingValues ->
                ConsentBanner(
                    bannerConfig = callbackData.initData.bannerConfig,
                    banner = callbackData.initData.localeContent.banner,
                    onUserCloseBanner = callbackData.initData.behaviorProperties.onUserCloseBanner,
                    onAcceptAll = {
                        lifecycleScope.launch {
                            // Each tap launches its own coroutine; duplicate taps are dropped
                            // inside handleConsentSubmission by consentSubmissionStarted, which
                            // Accept All and Reject All share, so after one of them the other also
                            // does nothing.
                            handleConsentSubmission(
                                callbackData.initData,
                                BannerConsentAction.ACCEPT_ALL
                            )
                        }
                    },
                    onRejectAll = {
                        lifecycleScope.launch {
                            handleConsentSubmission(
                                callbackData.initData,
                                BannerConsentAction.REJECT_ALL
                            )
                        }
                    },
                    onViewPreferences = {
                        val intent = PreferenceCenterActivity.createIntent(this, true)
                        HostWindowStateHelper.forwardHostState(this.intent, intent)
                        startActivity(intent)
                        finish()
                    },
                    onSavePreference = {
                        lifecycleScope.launch {
                            // Routed to handleDismiss, which saves nothing and reports the consent
                            // state as it already is.
                            handleDismiss(callbackData.initData)
                        }
                    },
                    modifier = Modifier.padding(paddingValues),
                    fontFamily = fontFamily,
                    maxHeightPercentage = callbackData.initData.bannerMaxHeightPercentage
                )
            }
        }
    }


    /**
     * Window appearance is reapplied whenever focus returns, with windowCustomizer again run last
     * so its settings stay on top.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapply each time the window regains focus.
        if (hasFocus) {
            HostWindowStateHelper.applyWindowAppearance(intent, window)
            ZenverexCmp.windowCustomizer?.invoke(window)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Handles consent submission using callbacks from the singleton container.
     * The activity is dismissed after success and after failure.
     */
    private suspend fun handleConsentSubmission(
        initData: InitializationData,
        action: BannerConsentAction
    ) {
        // The label appears only in log lines and error messages.
        val actionName = when (action) {
            BannerConsentAction.ACCEPT_ALL -> "Accept All"
            BannerConsentAction.REJECT_ALL -> "Reject All"
        }
        // A second tap while the first save runs would submit and report a second time.
        if (consentSubmissionStarted) return
        // Set before the first suspension point, and lifecycleScope runs on the main thread, so
        // two taps cannot both pass the check; the flag is never reset because every path below
        // finishes the Activity.
        consentSubmissionStarted = true

        try {
            // Use callback from singleton container
            val callbackData = ActivityResultCallback.uiData
            // Read again here instead of reusing the onCreate value; if it has been cleared, the
            // banner finishes without calling back.
            if (callbackData == null) {
                val errorMsg = "No callbacks found for banner during $actionName, closing banner prematurely"
                SdkLogger.e(TAG, errorMsg)
                ZenverexCmp.container?.logManager?.error(TAG, errorMsg, "handleConsentSubmission")
                finish()
                return
            }

            // Build consent decisions based on action using processing activities
            val consentDecisions = initData.processingActivities.results.associate { activity ->
                activity.paId to when (action) {
                    BannerConsentAction.ACCEPT_ALL -> true
                    BannerConsentAction.REJECT_ALL -> activity.alwaysActive
                }
            }

            // Save consent based on action
            val result = consentManager.submitConsent(
                initData = initData,
                processingActivityDecisions = consentDecisions,
                acceptedAll = action == BannerConsentAction.ACCEPT_ALL,
                rejectedAll = action == BannerConsentAction.REJECT_ALL
            )

            // Calculate if consent changed by comparing before and after states
            val trackingTechnologies = initData.trackingTechnologies.getTrackingTechnologies()
            // The after-state is read even when the save failed, so the failure log still reports
            // isConsentChanged.
            val afterState = consentManager.getConsentState(
                trackingTechnologies = trackingTechnologies,
                processingActivities = initData.processingActivities.results,
                behaviorProperties = initData.behaviorProperties
            )
            // With no stored before-state the null from let compares unequal to true, so the
            // change is reported as false.
            val isConsentChanged = callbackData.beforeConsentState?.let { beforeState ->
                consentManager.isConsentChanged(beforeState, afterState)
            } == true
            SdkLogger.d(TAG, "Consent $actionName completed, isConsentChanged=$isConsentChanged")

            // Notify about consent update with source if state changed
            if (isConsentChanged && result.isSuccess) {
                // Listeners hear about the change only when the state differs and the save
                // succeeded.
                consentUpdateNotifier.notifyConsentUpdate(
                    consentState = afterState.consentState,
                    source = ConsentUpdateSource.BANNER_ACTION
                )
            }

            if (result.isSuccess) {
                // Save successful - invoke success callback and dismiss activity
                withContext(Dispatchers.Main) {
                    // On the main thread the callback runs first, then the shared data is cleared,
                    // then the Activity finishes, so the callback still has its data when it runs.
                    callbackData.invokeSuccess(afterState.consentState, isConsentChanged)
                    ActivityResultCallback.clearUIData()
                    finish()
                }
            } else {
                // Save failed - invoke error callback and dismiss activity
                SdkLogger.d(TAG, "$actionName failed, isConsentChanged=$isConsentChanged")
                withContext(Dispatchers.Main) {
                    // Any failure that is not already a ZenverexError is reported as
                    // DATABASE_ERROR.
                    val error = result.exceptionOrNull() as? ZenverexError
                        ?: ZenverexError(ErrorCode.DATABASE_ERROR, "Failed to save consent")
                    // The failure path also clears the shared data and finishes, so the banner
                    // never stays open after a failed save.
                    callbackData.invokeFailure(error)
                    ActivityResultCallback.clearUIData()
                    finish()
                }
            }
        } catch (e: Exception) {
            // Catches exceptions from the submit and from reading the consent state; both are
            // logged locally and to the container's log manager if one exists.
            SdkLogger.e(TAG, "Error handling $actionName", e)
            ZenverexCmp.container?.logManager?.error(
                TAG,
                "Error handling $actionName",
                "handleConsentSubmission",
                throwable = e
            )

            // Invoke error callback to propagate exception to caller
            val uiData = ActivityResultCallback.uiData
            withContext(Dispatchers.Main) {
                // The exception is converted by ZenverexError.from with DATABASE_ERROR passed as
                // the code; if the UI data is already gone, no callback runs but the banner still
                // clears and finishes.
                uiData?.invokeFailure(ZenverexError.from(e, ErrorCode.DATABASE_ERROR))
                ActivityResultCallback.clearUIData()
                finish()
            }
        }
    }

    /**
     * Handles dismissal from the banner using callbacks from the singleton container.
     */
    private suspend fun handleDismiss(initData: InitializationData) {
        // Unlike a submission, this path saves nothing and has no duplicate-tap guard; it reads
        // the current state, compares it with the before-state and reports success.
        try {
            // Use callback from singleton container
            val callbackData = ActivityResultCallback.uiData
            if (callbackData == null) {
                val errorMsg = "No callbacks found for banner during Dismiss, closing banner prematurely"
                SdkLogger.e(TAG, errorMsg)
                ZenverexCmp.container?.logManager?.error(TAG, errorMsg, "handleDismiss")
                finish()
                return
            }

            // Calculate if consent changed by comparing before and after states
            val trackingTechnologies = initData.trackingTechnologies.getTrackingTechnologies()
            // Built from the same tracking technologies, processing activities and behavior
            // properties as the submission path, so both paths compare states the same way.
            val afterState = consentManager.getConsentState(
                trackingTechnologies = trackingTechnologies,
                processingActivities = initData.processingActivities.results,
                behaviorProperties = initData.behaviorProperties
            )
            val isConsentChanged = callbackData.beforeConsentState?.let { beforeState ->
                consentManager.isConsentChanged(beforeState, afterState)
            } == true

            // Notify about consent update with source if state changed
            if (isConsentChanged) {
                // There is no save result here, so the notification depends only on whether the
                // state changed.
                consentUpdateNotifier.notifyConsentUpdate(
                    consentState = afterState.consentState,
                    source = ConsentUpdateSource.BANNER_ACTION
                )
            }

            withContext(Dispatchers.Main) {
                // Success is reported even when nothing changed, with isConsentChanged telling the
                // caller which case happened.
                callbackData.invokeSuccess(afterState.consentState, isConsentChanged)
                ActivityResultCallback.clearUIData()
                finish()
            }
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Error handling Dismiss", e)
            ZenverexCmp.container?.logManager?.error(
                TAG,
                "Error handling Dismiss",
                "handleDismiss",
                throwable = e
            )

            // Invoke error callback to propagate exception to caller
            val uiData = ActivityResultCallback.uiData
            withContext(Dispatchers.Main) {
                // Same conversion as in handleConsentSubmission; a failure while reading the state
                // is reported with DATABASE_ERROR passed as the code.
                uiData?.invokeFailure(ZenverexError.from(e, ErrorCode.DATABASE_ERROR))
                ActivityResultCallback.clearUIData()
                finish()
            }
        }
    }
}
