/*
 * Shows the consent UI as a full-screen dialog that starts on either a banner or a preference
 * centre, and reports the outcome through the callbacks held in ActivityResultCallback.uiData. The
 * companion show methods add the fragment under a fixed tag and pass the start screen as an
 * argument. onCreateView resolves the SDK container and the callback data, and may start loading
 * preference-centre consents. screenState drives the Compose content and back handling. The
 * submit, dismiss and cancel handlers call ConsentManager, compare the stored before-state with
 * the new state, notify on change, and pass the result to reporting helpers on the main thread.
 */
package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.R
import ai.zenverex.sdk.ZenverexCmp
import ai.zenverex.sdk.data.remote.dto.getTrackingTechnologies
import ai.zenverex.sdk.domain.model.ConsentUpdateSource
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.manager.ConsentManager
import ai.zenverex.sdk.manager.ConsentUpdateNotifier
import ai.zenverex.sdk.manager.InitializationData
import ai.zenverex.sdk.presentation.preferences.ConsentAction
import ai.zenverex.sdk.util.SdkLogger

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.text.font.FontFamily
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Frameless and not cancelable, so back presses reach only the callbacks registered in onStart,
 * and the dialog closes only through its own code paths.
 */
class ConsentDialogFragment : DialogFragment() {

    companion object {

        private const val TAG = "ConsentDialogFragment"

        /**
         * Argument key whose value is banner or preference_center. A missing or other value leaves
         * screenState on Banner, but onStart then applies no dim because it compares the value to
         * banner.
         */
        private const val ARG_START_SCREEN = "start_screen"
        private const val START_SCREEN_BANNER = "banner"
        private const val START_SCREEN_PREFERENCE_CENTER = "preference_center"

        /**
         * Scrim strength used behind the banner. Other screens set the dim amount to 0.
         */
        private const val BANNER_BG_SCRIM_DIM_AMOUNT = 0.5f

        /**
         * Does nothing once the manager has saved state or is destroyed, because show commits a
         * transaction, and committing after state is saved throws. The tag check keeps a second
         * dialog from stacking on one already added. The literal tag equals TAG.
         */
        fun showBanner(fragmentManager: FragmentManager) {
            if (!fragmentManager.isStateSaved && !fragmentManager.isDestroyed) {
                if (fragmentManager.findFragmentByTag("ConsentDialogFragment") != null) {
                    return
                }
                ConsentDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_START_SCREEN, START_SCREEN_BANNER)
                    }
                }.show(fragmentManager, "ConsentDialogFragment")
            }
        }

        /**
         * Same guards as showBanner. If a banner dialog is already showing, this returns without
         * switching it to the preference centre.
         */
        fun showPreferenceCenter(fragmentManager: FragmentManager) {
            if (!fragmentManager.isStateSaved && !fragmentManager.isDestroyed) {
                if (fragmentManager.findFragmentByTag("ConsentDialogFragment") != null) {
                    return
                }
                ConsentDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_START_SCREEN, START_SCREEN_PREFERENCE_CENTER)
                    }
                }.show(fragmentManager, "ConsentDialogFragment")
            }
        }
    }

    /**
     * Banner is the initial screen. LoadingPreferenceCenter covers the fetch of current consents.
     * PreferenceCenter carries the fetched map. openedFromBanner decides whether back returns to
     * the banner or cancels the flow.
     */
    sealed class ScreenState {
        data class PreferenceCenter(
            val consents: Map<String, Boolean>,
            val openedFromBanner: Boolean
        ) : ScreenState()

        data object Banner : ScreenState()

        data class LoadingPreferenceCenter(val openedFromBanner: Boolean) : ScreenState()
    }

    /**
     * Compose state read by the dialog content, so assigning value recomposes the shown screen.
     * loadPreferenceCenterData writes it on the main thread.
     */
    internal val screenState: MutableState<ScreenState> = mutableStateOf(ScreenState.Banner)

    /**
     * Assigned in onCreateView only when the SDK container exists. The early-return paths leave
     * both fields unset while the dialog dismisses.
     */
    private lateinit var consentManager: ConsentManager
    private lateinit var consentUpdateNotifier: ConsentUpdateNotifier
    /** Set by the first banner submission or preference-centre save, so a later tap submits nothing. */
    private var consentSubmissionStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it is called here and not
        // in onCreateView.
        setStyle(STYLE_NO_FRAME, R.style.Theme_ZenverexSdk_ConsentDialog)
        // Turns off back-press and outside-touch dismissal.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val sdkContainer = ZenverexCmp.container
        if (sdkContainer == null) {
            SdkLogger.e(TAG, "SDK not initialized, cannot show consent UI")
            // onCreateView must return a view, so an empty one is returned while the dialog
            // dismisses. State loss is allowed because this may run after state is saved. The
            // caller is answered here, since onDismiss finds no callbacks once they are cleared.
            ActivityResultCallback.uiData?.invokeFailure(ZenverexError(ErrorCode.SDK_NOT_INITIALIZED, "SDK not initialized, cannot show consent UI"))
            ActivityResultCallback.clearUIData()
            dismissAllowingStateLoss()
            return View(requireContext())
        }
        this.consentManager = sdkContainer.consentManager
        this.consentUpdateNotifier = sdkContainer.consentUpdateNotifier

        // With no callback data there is no caller to answer, so the error is only logged before
        // the dialog closes.
        val callbackData = ActivityResultCallback.uiData
        if (callbackData == null) {
            val errorMsg =
                "No callbacks found, closing consent UI prematurely"
            SdkLogger.e(TAG, errorMsg)
            sdkContainer.logManager.error(TAG, errorMsg, "onCreateView");
            ActivityResultCallback.clearUIData()
            dismissAllowingStateLoss()
            return View(requireContext())
        }

        val initData = callbackData.initData

        val fontConfig = initData.fontConfig
        // Falls back to the default font when no font config is present or it yields no family.
        val fontFamily = fontConfig?.toFontFamily(requireContext()) ?: FontFamily.Default

        val startScreen = arguments?.getString(ARG_START_SCREEN)

        // Switches to the loading state before the ComposeView exists, so the first frame shows
        // loading instead of the banner. openedFromBanner is false, so back on this screen cancels
        // instead of returning to a banner.
        if (startScreen == START_SCREEN_PREFERENCE_CENTER) {
            screenState.value = ScreenState.LoadingPreferenceCenter(false)
            loadPreferenceCenterData(
                callbackData = callbackData,
                openedFromBanner = false
            )
        }

        // The strategy disposes the composition when the view tree's lifecycle owner is destroyed,
        // which ties it to the fragment's view.
        return ComposeView(requireContext()).apply {

            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )

            setContent {
                // The with block makes the fragment the receiver while ConsentDialogContent is
                // built, and the value it returns is invoked right away inside the composition.
                with(this@ConsentDialogFragment) {
                    ConsentDialogContent(
                        fragment = this,
                        callbackData = callbackData,
                        fontFamily = fontFamily
                    )()
                }
            }
        }
    }

    /**
     * Both callbacks are tied to the fragment's lifecycle, so they are active only while the
     * fragment is started.
     */
    override fun onStart() {
        super.onStart()

        // Back presses are intercepted both on the dialog and on the host activity
        (dialog as? ComponentDialog)?.onBackPressedDispatcher?.addCallback(
            this@ConsentDialogFragment,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPressed()
                }
            }
        )

        // Also catches back presses that the host activity's dispatcher receives instead of the
        // dialog's.
        requireActivity().onBackPressedDispatcher.addCallback(
            this@ConsentDialogFragment,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPressed()
                }
            }
        )

        dialog?.window?.apply {
            // Fills the screen. This overrides the wrap-content size a dialog window gets by
            // default.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // Carry over the host's secure flag so the dialog is protected the same way
            activity?.window?.let { hostWindow: Window ->
                if (hostWindow.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0) {
                    setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE
                    )
                }
            }

            // Runs before the customizer, so any window setting the customizer changes wins over
            // the one copied from the host.
            inheritHostWindowStyle(this)

            ZenverexCmp.windowCustomizer?.invoke(this)

            val startScreen = arguments?.getString(ARG_START_SCREEN)
            // Runs after the customizer, so the dim flag and amount set here override any dim the
            // customizer applied.
            updateWindowDim(startScreen == START_SCREEN_BANNER)
        }
    }

    /**
     * Runs on every dismissal. If uiData is still set, the caller receives a UI_ERROR failure and
     * the data is cleared, so a later dismissal has nothing left to report.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        ActivityResultCallback.uiData?.let { callbackData ->
            callbackData.invokeFailure(
                ZenverexError(
                    code = ErrorCode.UI_ERROR,
                    message = "Consent dialog was dismissed",
                )
            )
            ActivityResultCallback.clearUIData()
        }
    }

    /**
     * Entry from the banner. openedFromBanner is true, so back from the loading or loaded
     * preference centre returns to the banner.
     */
    internal fun navigateToPreferenceCenter(callbackData: ActivityResultCallback.ConsentUICallbackData) {
        screenState.value = ScreenState.LoadingPreferenceCenter(openedFromBanner = true)
        loadPreferenceCenterData(
            callbackData = callbackData,
            openedFromBanner = true
        )
    }

    private fun loadPreferenceCenterData(
        callbackData: ActivityResultCallback.ConsentUICallbackData,
        openedFromBanner: Boolean
    ) {
        val initData = callbackData.initData

        // lifecycleScope cancels the load if the fragment is destroyed. The withContext step makes
        // sure the state write happens on the main thread, whichever dispatcher the consent lookup
        // used.
        lifecycleScope.launch {
            val consents = consentManager.getCurrentProcessingActivityConsents(
                trackingTechnologies = initData.trackingTechnologies.getTrackingTechnologies(),
                processingActivities = initData.processingActivities.results,
                behaviorProperties = initData.behaviorProperties
            )
            withContext(Dispatchers.Main) {
                screenState.value = ScreenState.PreferenceCenter(consents, openedFromBanner)
            }
        }
    }

    internal fun navigateToBanner() {
        screenState.value = ScreenState.Banner
    }

    /**
     * Back on Banner does nothing, and the dialog stays. Loading or PreferenceCenter opened from
     * the banner returns to the banner. Loading opened directly does nothing. PreferenceCenter
     * opened directly runs the cancel flow.
     */
    internal fun handleBackPressed() {

        when (val screen = screenState.value) {

            is ScreenState.Banner -> {
                // Nothing to do for Banner state
                return
            }

            is ScreenState.LoadingPreferenceCenter -> {
                if (screen.openedFromBanner) {
                    navigateToBanner()
                }
            }

            is ScreenState.PreferenceCenter -> {
                if (screen.openedFromBanner) {
                    navigateToBanner()
                } else {
                    lifecycleScope.launch {
                        // Without callback data the cancel flow is skipped, and the dialog stays
                        // open.
                        val callbackData = ActivityResultCallback.uiData ?: return@launch
                        handleCancel(callbackData.initData)
                    }
                }
            }
        }
    }

    /**
     * Sets the flag and amount together. Reassigning attributes is what makes the window apply the
     * changed dimAmount.
     */
    internal fun updateWindowDim(showDim: Boolean) {
        dialog?.window?.apply {
            if (showDim) {
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                attributes = attributes.apply { dimAmount = BANNER_BG_SCRIM_DIM_AMOUNT }
            } else {
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                attributes = attributes.apply { dimAmount = 0f }
            }
        }
    }

    /**
     * Copies the host's bar colours, light or dark icon appearance, contrast enforcement, cutout
     * mode and hidden-bar state onto the dialog window. Without these steps the dialog's bars can
     * differ from the app behind it. It returns early when the fragment has no activity.
     */
    private fun inheritHostWindowStyle(dialogWindow: Window) {
        val hostWindow = activity?.window ?: return

        dialogWindow.statusBarColor = hostWindow.statusBarColor
        dialogWindow.navigationBarColor = hostWindow.navigationBarColor
        // navigationBarDividerColor exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dialogWindow.navigationBarDividerColor = hostWindow.navigationBarDividerColor
        }

        val hostController = WindowInsetsControllerCompat(hostWindow, hostWindow.decorView)

        val dialogController = WindowInsetsControllerCompat(dialogWindow, dialogWindow.decorView).apply {
            isAppearanceLightStatusBars = hostController.isAppearanceLightStatusBars
            isAppearanceLightNavigationBars = hostController.isAppearanceLightNavigationBars
        }

        // Contrast-enforcement flags exist only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dialogWindow.isNavigationBarContrastEnforced = hostWindow.isNavigationBarContrastEnforced
            dialogWindow.isStatusBarContrastEnforced = hostWindow.isStatusBarContrastEnforced
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dialogWindow.attributes = dialogWindow.attributes.apply {
                layoutInDisplayCutoutMode = hostWindow.attributes.layoutInDisplayCutoutMode
            }
        }

        // When the host decor view has no root insets, bar visibility is left as the dialog's
        // default.
        ViewCompat.getRootWindowInsets(hostWindow.decorView)?.let { hostInsets ->
            val barTypes = WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars()
            // isVisible is false when either bar in the mask is hidden. So a host that hides only
            // its navigation bar still gets both bar types hidden in the dialog.
            if (!hostInsets.isVisible(barTypes)) {
                dialogController.apply {
                    hide(WindowInsetsCompat.Type.systemBars())
                    // Lets a swipe reveal the hidden bars for a moment without leaving the
                    // immersive state.
                    systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
        }
    }

    internal enum class BannerConsentAction {
        ACCEPT_ALL,
        REJECT_ALL
    }

    /**
     * Submits the banner's choice for every processing activity. It then reads the new state,
     * notifies listeners only when the submit succeeded and the state changed, and reports
     * success, failure or exception on the main thread. The guard flag below is checked and set
     * before the try block, so it stays set even when this run fails.
     */
    internal suspend fun handleBannerConsentSubmission(initData: InitializationData,
                                                      action: BannerConsentAction) {
        val actionText = when (action) {
            BannerConsentAction.ACCEPT_ALL -> "Accept All"
            BannerConsentAction.REJECT_ALL -> "Reject All"
        }
        // A second tap while the first save runs would submit a second time.
        if (consentSubmissionStarted) return
        consentSubmissionStarted = true
        try {
            // Missing callbacks close the dialog. onDismiss then finds no uiData and reports
            // nothing more.
            val callbackData = ActivityResultCallback.uiData ?: run {
                val errorMsg = "No callbacks found during $actionText, closing prematurely"
                SdkLogger.e(TAG, errorMsg)
                ZenverexCmp.container?.logManager?.error(TAG, errorMsg, "handleBannerConsentSubmission");
                dismissAllowingStateLoss()
                return
            }
            // Accept-all marks every activity true. Reject-all keeps only always-active ones true.
            // For example, A (always active) and B give {A: true, B: false} on reject. A repeated
            // paId keeps its last value.
            val decisions = initData.processingActivities.results.associate { pa ->
                pa.paId to when (action) {
                    BannerConsentAction.ACCEPT_ALL -> true
                    BannerConsentAction.REJECT_ALL -> pa.alwaysActive
                }
            }
            val isAcceptAll = action == BannerConsentAction.ACCEPT_ALL
            val isRejectAll = action == BannerConsentAction.REJECT_ALL

            val result = consentManager.submitConsent(
                initData = initData,
                processingActivityDecisions = decisions,
                acceptedAll = isAcceptAll,
                rejectedAll = isRejectAll,
            )

            val newConsentState =
                consentManager.getConsentState(
                    trackingTechnologies = initData.trackingTechnologies.getTrackingTechnologies(),
                    processingActivities = initData.processingActivities.results,
                    behaviorProperties = initData.behaviorProperties
                )
            val beforeConsentState = callbackData.beforeConsentState
            // With no stored before-state the change flag is false, so no update notification is
            // sent.
            val consentChange = (beforeConsentState != null) &&
                    consentManager.isConsentChanged(beforeConsentState, newConsentState)

            SdkLogger.d(TAG, "Consent ${actionText} completed, isConsentChanged=${consentChange}")
            if (consentChange && result.isSuccess) consentUpdateNotifier.notifyConsentUpdate(
                newConsentState.consentState,
                ConsentUpdateSource.BANNER_ACTION
            )

            if (result.isSuccess) {
                withContext(Dispatchers.Main) {
                    bannerConsentSubmissionSuccess(
                        callbackData = callbackData,
                        afterState = newConsentState,
                        isConsentChanged = consentChange,
                    )
                }
            } else {
                SdkLogger.d(TAG, "${actionText} failed, isConsentChanged=${consentChange}")
                withContext(Dispatchers.Main) {
                    bannerConsentSubmissionFailure(
                        callbackData = callbackData,
                        result = result,
                    )
                }
            }
        } catch (e: Exception) {
            // uiData may already be null here, so the error helper receives a nullable callback.
            SdkLogger.e(TAG, "Error handling ${actionText}", e)
            ZenverexCmp.container?.logManager?.error(
                TAG,
                "Error handling $actionText",
                "handleBannerConsentSubmission",
                throwable = e
            );
            val callbackData = ActivityResultCallback.uiData
            withContext(Dispatchers.Main) {
                bannerConsentSubmissionError(
                    callbackData = callbackData,
                    e = e,
                );
            }
        }
    }

    /**
     * Submits nothing and does not check the submission flag. It reports the current consent state
     * against the stored before-state, and notifies listeners only if the two differ.
     */
    internal suspend fun handleBannerDismiss(initData: InitializationData) {
        try {
            val callbackData = ActivityResultCallback.uiData ?: run {
                val errorMsg = "No callbacks found during Dismiss, closing prematurely"
                SdkLogger.e(TAG, errorMsg)
                ZenverexCmp.container?.logManager?.error(TAG, errorMsg, "handleBannerDismiss");
                dismissAllowingStateLoss()
                return
            }

            val newConsentState =
                consentManager.getConsentState(
                    trackingTechnologies = initData.trackingTechnologies.getTrackingTechnologies(),
                    processingActivities = initData.processingActivities.results,
                    behaviorProperties = initData.behaviorProperties
                )
            val beforeConsentState = callbackData.beforeConsentState
            val consentChange = (beforeConsentState != null) &&
                    consentManager.isConsentChanged(beforeConsentState, newConsentState)

            if (consentChange) consentUpdateNotifier.notifyConsentUpdate(
                newConsentState.consentState,
                ConsentUpdateSource.BANNER_ACTION
            )

            withContext(Dispatchers.Main) {
                bannerDismissSuccess(
                    callbackData = callbackData,
                    afterState = newConsentState,
                    isConsentChanged = consentChange,
                )
            }
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Error handling Dismiss", e)
            ZenverexCmp.container?.logManager?.error(
                TAG,
                "Error handling Dismiss",
                "handleBannerDismiss",
                throwable = e
            );
            val callbackData = ActivityResultCallback.uiData
            withContext(Dispatchers.Main) {
                bannerDismissFailure(
                    callbackData = callbackData,
                    e = e,
                );
            }
        }
    }

    /**
     * Saves the preference centre's decisions as given. Missing callback data ends the method
     * silently, with no dismissal and no logging, unlike the banner path.
     */
    internal suspend fun handleSaveConsents(
        initData: InitializationData,
        decisions: Map<String, Boolean>,
        action: ConsentAction
    ) {
        // A second tap while the first save runs would submit a second time.
        if (consentSubmissionStarted) return
        consentSubmissionStarted = true
        try {
            val callbackData = ActivityResultCallback.uiData ?: return

            // For SAVE, only activities that are not always active count. If there are none, the
            // save counts as accept-all. An activity missing from decisions is neither true nor
            // false, so it clears both flags. For example, B true and C false gives (false,
            // false), and B and C both true gives (true, false).
            val (isAcceptAll, isRejectAll) = when (action) {
                ConsentAction.ACCEPT_ALL -> Pair(true, false)
                ConsentAction.REJECT_ALL -> Pair(false, true)
                ConsentAction.SAVE -> {
                    val nonEssentialPAs = initData.processingActivities.results.filter { !it.alwaysActive }
                    if (nonEssentialPAs.isEmpty()) {
                        Pair(true, false)
                    } else {
                        val allAccepted = nonEssentialPAs.all { pa -> decisions[pa.paId] == true }
                        val allRejected = nonEssentialPAs.all { pa -> decisions[pa.paId] == false }
                        Pair(allAccepted, allRejected)
                    }
                }
            }

            val result = consentManager.submitConsent(
                initData = initData,
                processingActivityDecisions = decisions,
                acceptedAll = isAcceptAll,
                rejectedAll = isRejectAll
            )

            val newConsentState =
                consentManager.getConsentState(
                    trackingTechnologies = initData.trackingTechnologies.getTrackingTechnologies(),
                    processingActivities = initData.processingActivities.results,
                    behaviorProperties = initData.behaviorProperties
                )
            val beforeConsentState = callbackData.beforeConsentState
            val consentChange = (beforeConsentState != null) &&
                    consentManager.isConsentChanged(beforeConsentState, newConsentState)

            SdkLogger.d(TAG, "Preference Center save completed, isConsentChanged=${consentChange}")
            // Notifies only when the submit succeeded and the state changed, with the preference
            // centre as the source.
            if (consentChange && result.isSuccess) consentUpdateNotifier.notifyConsentUpdate(newConsentState.consentState, ConsentUpdateSource.PREFERENCE_CENTER_ACTION)

            if (result.isSuccess) {
                withContext(Dispatchers.Main) {
                    saveConsentsSuccess(
                        callbackData = callbackData,
                        afterState = newConsentState,
                        isConsentChanged = consentChange,
                    )
                }
            } else {
                SdkLogger.d(TAG, "Consents save failed in Preference Center, isConsentChanged=${consentChange}")
                withContext(Dispatchers.Main) {
                    // Unlike the banner failure path, this helper also receives the fragment.
                    reportSaveConsentsFailure(
                        callbackData = callbackData,
                        result = result,
                        fragment = this@ConsentDialogFragment,
                    )
                }
            }
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Error saving consents: ${e.message}", e)
            ZenverexCmp.container?.logManager?.error(
                TAG,
                "Error saving consents",
                "handleSaveConsents",
                throwable = e
            );
            val callbackData = ActivityResultCallback.uiData
            withContext(Dispatchers.Main) {
                reportSaveConsentsException(
                    callbackData = callbackData,
                    e = e,
                    fragment = this@ConsentDialogFragment
                );
            }
        }
    }

    /**
     * Reached from back on a preference centre opened directly. It submits nothing and reports the
     * current state against the stored before-state. Listeners are notified only on a change, with
     * the preference centre as the source.
     */
    internal suspend fun handleCancel(initData: InitializationData) {
        try {
            val callbackData = ActivityResultCallback.uiData ?: return

            val newConsentState =
                consentManager.getConsentState(
                    trackingTechnologies = initData.trackingTechnologies.getTrackingTechnologies(),
                    processingActivities = initData.processingActivities.results,
                    behaviorProperties = initData.behaviorProperties
                )
            val beforeConsentState = callbackData.beforeConsentState
            val consentChange = (beforeConsentState != null) &&
                    consentManager.isConsentChanged(beforeConsentState, newConsentState)

            if (consentChange) consentUpdateNotifier.notifyConsentUpdate(
                newConsentState.consentState,
                ConsentUpdateSource.PREFERENCE_CENTER_ACTION
            )

            withContext(Dispatchers.Main) {
                cancelSuccess(
                    callbackData = callbackData,
                    afterState = newConsentState,
                    isConsentChanged = consentChange,
                )
            }
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Error handling cancel: ${e.message}", e)
            ZenverexCmp.container?.logManager?.error(
                TAG,
                "Error handling cancel",
                "handleCancel",
                throwable = e
            );
            val callbackData = ActivityResultCallback.uiData
            withContext(Dispatchers.Main) {
                cancelFailure(
                    callbackData = callbackData,
                    e = e,
                );
            }
        }
    }

}
