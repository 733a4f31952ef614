/*
 * Connects the public SDK calls to the managers and reports results through callbacks. initialize
 * runs InitializationManager on a background IO scope and publishes its progress as InitState in a
 * StateFlow. The other entry points either read that state or the stored initialization data,
 * recompute consent through ConsentManager, and emit expiry-driven changes through
 * ConsentUpdateNotifier. Every result callback in this class is delivered on Dispatchers.Main. The
 * job and scope are shared by all launches and are replaced on every initialize call, and the
 * banner and preference-center entry points must be called from the main thread.
 */
package ai.zenverex.sdk

import ai.zenverex.sdk.data.local.entity.ConsentRecord
import ai.zenverex.sdk.data.remote.dto.getTrackingTechnologies
import ai.zenverex.sdk.data.repository.ExplicitConsentResult
import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.domain.model.ConsentUpdateEvent
import ai.zenverex.sdk.domain.model.ConsentUpdateSource
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.manager.AuthenticationManager
import ai.zenverex.sdk.manager.ConsentManager
import ai.zenverex.sdk.manager.ConsentStateResult
import ai.zenverex.sdk.manager.ConsentUpdateNotifier
import ai.zenverex.sdk.manager.InitializationData
import ai.zenverex.sdk.manager.InitializationManager
import ai.zenverex.sdk.util.LogManager
import ai.zenverex.sdk.util.SdkLogger
import ai.zenverex.sdk.worker.WorkManagerScheduler

import android.app.Application
import android.content.Context
import android.os.Looper

import androidx.fragment.app.FragmentActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take

/**
 * ZenverexCmp implementation
 *
 * This is the actual implementation class that contains all the logic.
 */
internal class ZenverexCmpImpl(
    private val initializationManager: InitializationManager,
    private val consentManager: ConsentManager,
    private val workManagerScheduler: WorkManagerScheduler,
    private val authenticationManager: AuthenticationManager,
    private val consentUpdateNotifier: ConsentUpdateNotifier,
    private val logManager: LogManager
) {

    companion object {
        /**
         * Used both as the SdkLogger tag and as the component name in every logManager.error call
         * below.
         */
        private const val TAG = "ZenverexCmpImpl"
    }

    // Implementation managed scope that can be cancelled and recreated
    @Volatile
    private var job = SupervisorJob()

    @Volatile
    private var scope = CoroutineScope(Dispatchers.IO + job)

    // Unified initialization state management
    private val _initializationState = MutableStateFlow<InitState>(InitState.NotInitialized)
    /**
     * Moves NotInitialized -> Initializing -> Initialized or Failed, and goes back to Initializing
     * when initialize is called again; isInitialized collects this read-only view to wait for a
     * terminal value.
     */
    private val initializationState: StateFlow<InitState> = _initializationState.asStateFlow()

    /**
     * Observe consent update events via SharedFlow.
     * Emits events when consent state changes or initialization completes.
     */
    fun getConsentUpdates(): SharedFlow<ConsentUpdateEvent> = consentUpdateNotifier.consentUpdates

    /**
     * Cancelling the old job cancels every coroutine still running on the old scope, including
     * isInitialized waits and banner flows, so those callers may never get a callback.
     */
    private fun recreateScope() {
        job.cancel()
        // A new job is needed because a cancelled Job cannot start children; launching on the old
        // scope after cancel would do nothing.
        job = SupervisorJob()
        scope = CoroutineScope(Dispatchers.IO + job)
    }

    /**
     * Get current initialization state
     */
    internal fun getCurrentInitState(): InitState = _initializationState.value

    /**
     * Initialize the SDK
     */
    fun initialize(context: Context, config: ZenverexInitConfig) {
        // Checked synchronously on the caller's thread, so a wrong context throws before any
        // state, log level or scope changes.
        if (context !is Application) {
            throw IllegalArgumentException("Context must be Application context. Use applicationContext.")
        }

        // Apply log level from init config
        SdkLogger.setLogLevel(config.logLevel)

        // Set appId and appVersion as instance variables
        ZenverexCmp.container?.let {
            // If container is null these values are not set, and initialization still continues.
            it.appId = config.appID
            it.appVersion = config.appVersion
        }

        // Recreate scope in case it was cancelled
        // Note: We don't check for existing initialization to allow re-init during tests
        // In production, calling initialize() multiple times will just re-initialize
        recreateScope()

        // Set before the launch so that an isInitialized call made right after initialize sees
        // Initializing and waits, instead of reporting SDK_NOT_INITIALIZED.
        _initializationState.value = InitState.Initializing

        scope.launch {
            // initialize returns a Result, so exactly one of the chained onFailure and onSuccess
            // blocks runs.
            initializationManager.initialize(config)
                .onFailure { error ->
                    val zenverexError = error as? ZenverexError
                        ?: ZenverexError(ErrorCode.INITIALIZATION_ERROR, "Initialization failed")
                    // A failure that is not a ZenverexError is replaced with a generic
                    // INITIALIZATION_ERROR, and its original message is not kept.
                    _initializationState.value = InitState.Failed(zenverexError)
                    // Schedule immediate log sync attempt even when initialization failed
                    workManagerScheduler.triggerImmediateLogSync()
                }
                .onSuccess { initData ->
                    // Notify consent update with current consent state on initialization
                    var resolvedState = consentManager.getConsentState(
                        initData.trackingTechnologies.getTrackingTechnologies(),
                        initData.processingActivities.results,
                        initData.behaviorProperties
                    )

                    // This update is emitted on every successful initialization with source
                    // SDK_INITIALIZATION, whether or not consents changed. State becomes
                    // Initialized only after this notification, worker scheduling and the
                    // authentication sync have finished, so waiting callers are resumed after
                    // those steps.
                    consentUpdateNotifier.notifyConsentUpdate(
                        resolvedState.consentState,
                        ConsentUpdateSource.SDK_INITIALIZATION
                    )

                    // Schedule background workers (config refresh, log sync)
                    workManagerScheduler.scheduleAllWorkers()

                    // Sync authentication state
                    authenticationManager.syncOnAppStart(config.externalUserId)

                    // Update state to Initialized
                    _initializationState.value = InitState.Initialized(initData)
                }
        }
    }

    /**
     * Check if SDK is initialized and wait if in progress
     * One-time method for checking initialization status
     */
    fun isInitialized(
        onSuccess: (ConsentState) -> Unit,
        onFailure: (ZenverexError) -> Unit
    ) {
        // Runs on the IO scope, so this method returns at once and the answer arrives later
        // through a callback on Main.
        scope.launch {
            try {
                // The state is read once here. For Initializing, control falls through to the
                // collect below, which keeps only Initialized or Failed values, and take(1) ends
                // it after the first. A StateFlow replays its current value, so a completion that
                // happens between this read and the collect is still seen.
                val currentState = initializationState.value

                // Terminal states (Initialized or Failed) - handle immediately
                if (currentState is InitState.Initialized || currentState is InitState.Failed) {
                    handleTerminalState(currentState, onSuccess, onFailure)
                    return@launch
                }

                // NotInitialized state - no initialization was started
                if (currentState is InitState.NotInitialized) {
                    // An initialize call that was never made is not waited for, so isInitialized
                    // called before initialize fails at once.
                    withContext(Dispatchers.Main) {
                        onFailure(
                            ZenverexError(
                                ErrorCode.SDK_NOT_INITIALIZED,
                                "App consent not initialized"
                            )
                        )
                    }
                    return@launch
                }

                // Not yet initialized (Initializing state) - wait for completion
                initializationState
                    .filter { it is InitState.Initialized || it is InitState.Failed }
                    .take(1)
                    .collect { state ->
                        handleTerminalState(state, onSuccess, onFailure)
                    }
            } catch (e: Exception) {
                // Any exception in the check, including one thrown from handleTerminalState, is
                // logged twice and reported as INITIALIZATION_CHECK_FAILED, with e kept as the
                // cause.
                SdkLogger.e(TAG, "Error checking initialization status", e)
                logManager.error(
                    component = TAG,
                    message = "Error checking initialization status",
                    operation = "isInitialized",
                    throwable = e
                )
                withContext(Dispatchers.Main) {
                    onFailure(
                        ZenverexError(
                            ErrorCode.INITIALIZATION_CHECK_FAILED,
                            "Initialization check failed: ${e.message}",
                            e
                        )
                    )
                }
            }
        }
    }

    /**
     * Handle terminal initialization state (Initialized or Failed)
     */
    internal suspend fun handleTerminalState(
        state: InitState,
        onSuccess: (ConsentState) -> Unit,
        onFailure: (ZenverexError) -> Unit
    ) {
        // Consent is recomputed on each call rather than taken from the initialization result, so
        // expiry that happens after initialization is reflected here.
        when (state) {
            is InitState.Initialized -> {
                val initData = state.data
                // Built from the tracking technologies, processing activities and behavior
                // properties that were captured in the Initialized state.
                val consentStateResult = consentManager.getConsentState(
                    initData.trackingTechnologies.getTrackingTechnologies(),
                    initData.processingActivities.results,
                    initData.behaviorProperties
                )

                // Notify consent update if consent expired on access and consents changed
                notifyConsentUpdateIfExpiredOnAccess(consentStateResult)

                // Dispatch callback to main thread
                withContext(Dispatchers.Main) {
                    // The callback gets getConsentStateWithModifiedTimestamp() rather than
                    // consentState itself.
                    onSuccess(consentStateResult.getConsentStateWithModifiedTimestamp())
                }
            }

            is InitState.Failed -> {
                withContext(Dispatchers.Main) {
                    // The stored error is rewrapped with code INITIALIZATION_ERROR, keeping only
                    // its message and cause, so a Failed state holding some other ErrorCode still
                    // reaches the caller as INITIALIZATION_ERROR.
                    onFailure(
                        ZenverexError(
                            ErrorCode.INITIALIZATION_ERROR,
                            state.error.message,
                            state.error.cause
                        )
                    )
                }
            }

            else -> {
                // isInitialized passes only Initialized or Failed; this branch covers any other
                // InitState value handed in by other internal callers.
                withContext(Dispatchers.Main) {
                    onFailure(
                        ZenverexError(
                            ErrorCode.INITIALIZATION_ERROR,
                            "Unknown initialization state: $state"
                        )
                    )
                }
            }
        }
    }

    /**
     * Show consent banner/dialog
     */
    fun showConsentBanner(
        activity: FragmentActivity,
        onSuccess: (ConsentState, Boolean) -> Unit,
        onFailure: (ZenverexError) -> Unit
    ) {
        // Forced variant: the banner is shown even when showBanner is false or a valid explicit
        // consent exists.
        showConsentBanner(activity, onSuccess, onFailure, alwaysShowBanner = true)
    }

    /**
     * Show consent banner only if required - i.e., if the banner is configured to be shown
     * and there is no valid explicit consent record
     */
    fun showConsentBannerIfRequired(
        activity: FragmentActivity,
        onSuccess: (ConsentState, Boolean) -> Unit,
        onFailure: (ZenverexError) -> Unit
    ) {
        // Conditional variant: the banner is shown only when showBanner is true and no valid
        // explicit consent record is found.
        showConsentBanner(activity, onSuccess, onFailure, alwaysShowBanner = false)
    }

    private fun showConsentBanner(
        activity: FragmentActivity,
        onSuccess: (ConsentState, Boolean) -> Unit,
        onFailure: (ZenverexError) -> Unit,
        alwaysShowBanner: Boolean
    ) {
        // Checked synchronously before launching, so a call from a background thread throws rather
        // than reaching onFailure.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("showConsentBanner must be called from main thread")
        }

        scope.launch {
            try {
                // Unlike getAllConsents, this reads the stored data from InitializationManager
                // instead of initializationState, so it does not wait for an initialization that
                // is still in progress.
                val initData = initializationManager.getInitializationData()
                if (initData == null) {
                    withContext(Dispatchers.Main) {
                        onFailure(
                            ZenverexError(
                                ErrorCode.SDK_NOT_INITIALIZED,
                                "App not initialized"
                            )
                        )
                    }
                    return@launch
                }

                // Get consent state before potential expiry
                val beforeState = consentManager.getConsentState(
                    initData.trackingTechnologies.getTrackingTechnologies(),
                    initData.processingActivities.results,
                    initData.behaviorProperties
                )

                // Banner disabled and not forced - call the onSuccess callback without showing the banner
                if (!initData.behaviorProperties.showBanner && !alwaysShowBanner) {
                    // Worked cases: with showBanner false, showConsentBannerIfRequired returns
                    // here without any UI, while showConsentBanner goes on to the explicit-consent
                    // check below.
                    handleConsentWithoutBanner(beforeState, initData, onSuccess, onFailure)
                    return@launch
                }

                // consentExpiry is passed as a number of days; Expired and NotFound both become
                // null below, so an expired record is treated as no record.
                val consentExpiryDays = initData.behaviorProperties.consentExpiry
                val latestExplicitConsent: ConsentRecord? =
                    when (val result = consentManager.getLatestExplicitConsent(consentExpiryDays)) {
                        is ExplicitConsentResult.Found -> result.consent
                        is ExplicitConsentResult.NotFound -> null
                        is ExplicitConsentResult.Expired -> null
                    }

                // A valid consent record exists - don't show the banner unless it must always be shown
                if (latestExplicitConsent != null && !alwaysShowBanner) {
                    // Also skips the UI. beforeState was read before getLatestExplicitConsent ran,
                    // so handleConsentWithoutBanner can detect a change between the two reads.
                    handleConsentWithoutBanner(beforeState, initData, onSuccess, onFailure)
                    return@launch
                }

                // The UI step runs on Main and receives beforeState and both callbacks; on this
                // path this coroutine does not call onSuccess itself.
                withContext(Dispatchers.Main) {
                    showConsentBannerAction(initData, beforeState, onSuccess, onFailure, activity)
                }
            } catch (e: Exception) {
                // Covers failures from reading data, from the explicit-consent lookup and from
                // showConsentBannerAction, and reports them all as CONSENT_BANNER_ERROR.
                SdkLogger.e(TAG, "Error showing consent banner", e)
                logManager.error(
                    component = TAG,
                    message = "Error showing consent banner",
                    operation = "showConsentBanner",
                    throwable = e
                )
                withContext(Dispatchers.Main) {
                    onFailure(
                        ZenverexError(
                            ErrorCode.CONSENT_BANNER_ERROR,
                            "Failed to show consent banner: ${e.message}",
                            e
                        )
                    )
                }
            }
        }
    }

    /**
     * Handle consent state changes without displaying a banner.
     * This triggers the onSuccess callback with the current consent state and whether
     * the consent state has changed due to expiry on access.
     */
    private suspend fun handleConsentWithoutBanner(
        previousConsentState: ConsentStateResult?,
        initData: InitializationData,
        onSuccess: (ConsentState, Boolean) -> Unit,
        onFailure: (ZenverexError) -> Unit
    ) {
        // Errors are caught here and reported as CONSENT_CHECK_FAILED, so they never reach the
        // CONSENT_BANNER_ERROR handler of the caller.
        try {
            // Get latest consent state
            val afterState = consentManager.getConsentState(
                initData.trackingTechnologies.getTrackingTechnologies(),
                initData.processingActivities.results,
                initData.behaviorProperties
            )

            // Check if consent changed (comparing before and after expiry)
            var consentChanged = previousConsentState?.let {
                // ConsentManager.isConsentChanged decides whether the two reads differ. A null
                // previous state counts as unchanged, so no update event is emitted and false is
                // reported.
                consentManager.isConsentChanged(it, afterState)
            } ?: false

            // If consent expired and changed, notify consent update
            if (consentChanged) {
                SdkLogger.d(TAG, "Consent expired on access and consents changed - notifying consent update")
                // The event carries afterState's consentState, not the timestamp-modified variant
                // that is passed to the callback.
                consentUpdateNotifier.notifyConsentUpdate(
                    afterState.consentState,
                    ConsentUpdateSource.CONSENT_EXPIRY_ON_ACCESS
                )
            }

            // Call success callback
            withContext(Dispatchers.Main) {
                // The Boolean is the same consentChanged value that decided whether an update
                // event was emitted.
                onSuccess(
                    afterState.getConsentStateWithModifiedTimestamp(),
                    consentChanged
                )
            }
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Error handling consent without banner", e)
            logManager.error(
                component = TAG,
                message = "Error handling consent without banner",
                operation = "handleConsentWithoutBanner",
                throwable = e
            )
            withContext(Dispatchers.Main) {
                onFailure(
                    ZenverexError(
                        ErrorCode.CONSENT_CHECK_FAILED,
                        "Failed to handle consent: ${e.message}",
                        e
                    )
                )
            }
        }
    }

    /**
     * Show consent preference center
     */
    fun showConsentPreferenceCenter(
        activity: FragmentActivity,
        onSuccess: (ConsentState, Boolean) -> Unit,
        onFailure: (ZenverexError) -> Unit
    ) {
        // Same main-thread precondition as the banner: a wrong thread throws synchronously.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("showConsentPreferenceCenter must be called from main thread")
        }

        scope.launch {
            try {
                // Missing initialization data fails at once with SDK_NOT_INITIALIZED, without
                // waiting.
                val initData = initializationManager.getInitializationData()
                if (initData == null) {
                    withContext(Dispatchers.Main) {
                        onFailure(
                            ZenverexError(
                                ErrorCode.SDK_NOT_INITIALIZED,
                                "App not initialized"
                            )
                        )
                    }
                    return@launch
                }

                // Get consent state before potential expiry
                val beforeState = consentManager.getConsentState(
                    initData.trackingTechnologies.getTrackingTechnologies(),
                    initData.processingActivities.results,
                    initData.behaviorProperties
                )

                // Unlike the banner, there is no showBanner or explicit-consent check, so the
                // preference center is shown whenever initialization data exists.
                withContext(Dispatchers.Main) {
                    showConsentPreferenceCenterAction(initData, beforeState, onSuccess, onFailure, activity)
                }
            } catch (e: Exception) {
                // Any failure before or during showConsentPreferenceCenterAction is reported as
                // PREFERENCE_CENTER_ERROR.
                SdkLogger.e(TAG, "Error showing consent preference center", e)
                logManager.error(
                    component = TAG,
                    message = "Error showing consent preference center",
                    operation = "showConsentPreferenceCenter",
                    throwable = e
                )
                withContext(Dispatchers.Main) {
                    onFailure(
                        ZenverexError(
                            ErrorCode.PREFERENCE_CENTER_ERROR,
                            "Failed to show preference center: ${e.message}",
                            e
                        )
                    )
                }
            }
        }
    }

    /**
     * Identify user after login.
     */
    fun onLogin(
        externalUserId: String,
        onSuccess: (ConsentState, Boolean) -> Unit,
        onFailure: (ZenverexError) -> Unit
    ) {
        scope.launch {
            // The callbacks are passed through unchanged, so the thread they run on and how errors
            // are reported depend on AuthenticationManager.onLogin.
            authenticationManager.onLogin(externalUserId, onSuccess, onFailure)
        }
    }

    /**
     * Clear user identity on logout.
     */
    fun onLogout() {
        scope.launch {
            // Fire-and-forget: the caller gets no result or error signal.
            authenticationManager.onLogout()
        }
    }

    /**
     * Get the current user ID.
     */
    suspend fun getCurrentUserId(): String? {
        // Runs in the caller's coroutine context, not on this class's scope, so recreateScope does
        // not cancel it.
        return authenticationManager.getCurrentUserId()
    }

    /**
     * Get all consent state
     */
    fun getAllConsents(
        onSuccess: (ConsentState) -> Unit,
        onFailure: (ZenverexError) -> Unit
    ) {
        scope.launch {
            try {
                val currentState = initializationState.value
                // Unlike isInitialized, this does not wait: both Initializing and Failed are
                // reported at once as SDK_NOT_INITIALIZED.
                if (currentState !is InitState.Initialized) {
                    withContext(Dispatchers.Main) {
                        onFailure(
                            ZenverexError(
                                ErrorCode.SDK_NOT_INITIALIZED,
                                "App consent not initialized"
                            )
                        )
                    }
                    return@launch
                }
                // Smart-cast from the check above, so this is the data captured when
                // initialization succeeded.
                val initData = currentState.data

                // Recomputed on each call, so consents that expired since initialization are
                // returned in their expired form, and the notification below can fire.
                val consentState = consentManager.getConsentState(
                    initData.trackingTechnologies.getTrackingTechnologies(),
                    initData.processingActivities.results,
                    initData.behaviorProperties
                )

                // Notify consent update if consent expired on access and consents changed
                notifyConsentUpdateIfExpiredOnAccess(consentState)

                withContext(Dispatchers.Main) {
                    // As in handleTerminalState, the caller receives the timestamp-modified state,
                    // while any update event carries consentState itself.
                    onSuccess(consentState.getConsentStateWithModifiedTimestamp())
                }
            } catch (e: Exception) {
                SdkLogger.e(TAG, "Error getting all consents", e)
                logManager.error(
                    component = TAG,
                    message = "Error getting all consents",
                    operation = "getAllConsents",
                    throwable = e
                )
                withContext(Dispatchers.Main) {
                    onFailure(
                        ZenverexError(
                            ErrorCode.CONSENT_RETRIEVAL_FAILED,
                            "Failed to get consents: ${e.message}",
                            e
                        )
                    )
                }
            }
        }
    }

    /**
     * Notify consent update if consent expired on access and consents changed
     */
    private suspend fun notifyConsentUpdateIfExpiredOnAccess(consentStateResult: ConsentStateResult) {
        // Only notify if consent expired AND there are actual changes
        if (consentStateResult.wasExpired && consentStateResult.beforeExpiryConsents != null) {
            // Compares with equals. Worked case: beforeExpiryConsents {a=true} and current
            // {a=false} emit a CONSENT_EXPIRY_ON_ACCESS event, while identical maps with
            // wasExpired true emit nothing. This check differs from the
            // ConsentManager.isConsentChanged check used in handleConsentWithoutBanner.
            val isConsentChanged = consentStateResult.beforeExpiryConsents != consentStateResult.consentState.processingActivityConsents
            if (isConsentChanged) {
                SdkLogger.d(TAG, "Consent expired on access and consents changed - notifying consent update")
                consentUpdateNotifier.notifyConsentUpdate(
                    consentStateResult.consentState,
                    ConsentUpdateSource.CONSENT_EXPIRY_ON_ACCESS
                )
            }
        }
    }

}
