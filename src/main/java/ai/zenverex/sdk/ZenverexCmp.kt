package ai.zenverex.sdk

import ai.zenverex.sdk.di.SdkContainer
import ai.zenverex.sdk.domain.model.ConsentResult
import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.domain.model.ConsentUpdateEvent
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.util.SdkLogger

import android.app.Application
import android.content.Context

import androidx.fragment.app.FragmentActivity
import androidx.work.WorkManager

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Main entry point for the Zenverex Consent Management Platform SDK.
 *
 * Public methods come in a callback form and a suspend form returning Result.
 *
 * Consent changes are delivered via:
 * - BroadcastReceiver with [ACTION_CONSENT_UPDATE]
 * - [consentUpdates] SharedFlow
 */
object ZenverexCmp {

    private const val TAG = "ZenverexCmp"

    /**
     * Broadcast action for consent update events.
     * Register a BroadcastReceiver with this action to receive consent changes.
     */
    const val ACTION_CONSENT_UPDATE = "ai.zenverex.sdk.CONSENT_UPDATE"

    /**
     * Intent extra key for the consent update event.
     */
    const val EXTRA_CONSENT_EVENT = "consent_event"

    /**
     * Global singleton implementation instance.
     */
    @Volatile
    private var implementation: ZenverexCmpImpl? = null

    /**
     * Global SDK container instance.
     * Provides access to the injected dependencies.
     */
    @Volatile
    internal var container: SdkContainer? = null

    /**
     * Application context, stored on initialization.
     */
    @Volatile
    private var appContext: Context? = null

    /**
     * Optional window customizer, set via [setWindowCustomizer].
     */
    @Volatile
    internal var windowCustomizer: ((android.view.Window) -> Unit)? = null

    /**
     * Optional dark mode override, set via [setDarkModeOverride].
     */
    @Volatile
    internal var darkModeOverride: Boolean? = null

    // Factory for the SDK container; internal so tests can replace it.
    internal var containerProvider: (Context, String?, String?) -> SdkContainer = { context, testApiBaseUrl, testToken ->
        if (testApiBaseUrl != null && testToken != null) {
            // Reached only when both test values are non-null, which initialize guarantees are set
            // together.
            SdkContainer.Test(context, testApiBaseUrl, testToken)
        } else {
            // Used when either test value is null. After initialize's validation, that means both
            // are null.
            SdkContainer.Standard(context)
        }
    }

    /**
     * SharedFlow that emits when consent is updated.
     * Returns an empty flow if the SDK is not initialized.
     */
    val consentUpdates: SharedFlow<ConsentUpdateEvent>
        get() = implementation?.getConsentUpdates() ?: MutableSharedFlow()

    /**
     * Initialize the Zenverex SDK with the provided configuration.
     * Must be called with the Application context.
     *
     * @param context Application context
     * @param config Initialization configuration
     * @throws IllegalArgumentException if context is not an Application
     * @throws IllegalStateException if WorkManager is not initialized
     * @throws ZenverexError if the test configuration is incomplete
     */
    fun initialize(context: Context, config: ZenverexInitConfig) {
        // Only an Application instance passes this check. An Activity or Service context is
        // rejected even though its applicationContext would be usable.
        if (context !is Application) {
            throw IllegalArgumentException("Context must be Application context. Use applicationContext.")
        }

        // Synchronize initialization to prevent concurrent calls
        synchronized(this) {
            // Reads the state inside the lock, so two concurrent calls cannot both get past this
            // check. Initialized and Failed fall through and run the full initialization again;
            // only Initializing is skipped.
            when (val currentState = implementation?.getCurrentInitState()) {
                is InitState.Initializing -> {
                    SdkLogger.w(TAG, "SDK initialization already in progress, ignoring duplicate call")
                    // Returns without an error, so a duplicate caller cannot tell from this call
                    // whether the earlier initialization succeeded. Leaving the synchronized block
                    // this way still releases the lock.
                    return
                }
                is InitState.Initialized -> {
                    SdkLogger.i(TAG, "SDK already initialized, re-initializing...")
                }
                is InitState.Failed -> {
                    SdkLogger.i(TAG, "SDK initialization previously failed, retrying...")
                }
                InitState.NotInitialized, null -> {
                    // First initialization
                }
            }

            // Verify WorkManager is initialized before creating container
            if (!isWorkManagerInitialized(context)) {
                // Checked before the container is built, so a failure here leaves container,
                // implementation and appContext unchanged, and a later call can retry cleanly.
                throw IllegalStateException(
                    "WorkManager is not initialized. If you have disabled WorkManager auto-initialization, " +
                    "you must initialize WorkManager before calling ZenverexCmp.initialize(). " +
                    "See the developer guide for more information."
                )
            }

            // Validate test configuration - both parameters must be provided together
            val hasTestUrl = config.testApiBaseUrl != null
            val hasTestToken = config.testToken != null

            // Rejects exactly one of the two being set. Both null selects the standard container,
            // and both set selects the test container, so containerProvider never sees a
            // half-filled pair.
            if (hasTestUrl != hasTestToken) {
                throw ZenverexError(
                    code = ErrorCode.CONFIGURATION_ERROR,
                    message = "Both testApiBaseUrl and testToken are required for test configuration. " +
                            "Use ZenverexTestConfigBuilder to create a valid test configuration."
                )
            }

            // Store application context
            appContext = context.applicationContext

            // Create container if not already created
            if (container == null) {
                // The container is built only on the first successful pass. Later calls reuse it,
                // so a different testApiBaseUrl or testToken passed on re-initialization does not
                // change the container.
                container = containerProvider(context.applicationContext, config.testApiBaseUrl, config.testToken)
                // implementation is assigned only together with container. A non-null container
                // therefore always has a matching implementation.
                implementation = container!!.sdkImpl
            }

            // Delegate to implementation
            implementation?.initialize(context, config)
        }
    }

    /**
     * Checks if WorkManager is initialized.
     *
     * @param context Application context
     * @return true if WorkManager is initialized, false otherwise
     */
    private fun isWorkManagerInitialized(context: Context): Boolean {
        return try {
            // WorkManager.getInstance throws IllegalStateException when WorkManager has not been
            // initialized. Only that exception is turned into false; any other exception
            // propagates.
            WorkManager.getInstance(context)
            true
        } catch (e: IllegalStateException) {
            false
        }
    }

    /**
     * Check if the SDK configuration is valid and return the configuration state.
     *
     * @param onSuccess Callback with consent state if valid
     * @param onFailure Callback with error if SDK not initialized
     */
    fun isInitialized(onSuccess: (ConsentState) -> Unit, onFailure: (ZenverexError) -> Unit) {
        // The volatile field is read once into a local, so the null check and the call below use
        // the same instance even if initialize runs concurrently.
        val impl = implementation
        if (impl == null) {
            // When the SDK is not initialized, onFailure runs synchronously on the calling thread
            // before this method returns.
            onFailure(ZenverexError(
                code = ErrorCode.INITIALIZATION_ERROR,
                message = "SDK is not initialized. Call initialize() first."
            ))
            return
        }
        // Whether the callbacks run synchronously or later is decided by the implementation.
        impl.isInitialized(onSuccess, onFailure)
    }

    /**
     * Check if the SDK configuration is valid and return the configuration state.
     * Coroutine version - delegates to callback-based implementation.
     *
     * @return Result containing ConsentState on success, or ZenverexError on failure
     */
    suspend fun isInitialized(): Result<ConsentState> = suspendCancellableCoroutine { continuation ->
        isInitialized(
            onSuccess = { state -> continuation.resume(Result.success(state)) },
            onFailure = { error -> continuation.resume(Result.failure(error)) }
        )
    }

    /**
     * Show the consent banner.
     * Returns the updated consent state after user interaction.
     *
     * @param activity Activity used to show the banner
     * @param onSuccess Callback with consent state and shouldReload flag
     * @param onFailure Callback with error if SDK not initialized or banner fails to show
     */
    fun showConsentBanner(activity: FragmentActivity, onSuccess: (ConsentState, Boolean) -> Unit, onFailure: (ZenverexError) -> Unit) {
        val impl = implementation
        if (impl == null) {
            onFailure(ZenverexError(
                code = ErrorCode.INITIALIZATION_ERROR,
                message = "SDK is not initialized. Call initialize() first."
            ))
            return
        }
        // Same guard pattern as isInitialized: a missing implementation is reported through
        // onFailure and is never thrown.
        impl.showConsentBanner(activity, onSuccess, onFailure)
    }

    /**
     * Show the consent banner.
     * Returns the updated consent state after user interaction.
     * Coroutine version - delegates to callback-based implementation.
     *
     * @param activity Activity used to show the banner
     * @return Result containing ConsentResult on success, or ZenverexError on failure
     */
    suspend fun showConsentBanner(activity: FragmentActivity): Result<ConsentResult> = suspendCancellableCoroutine { continuation ->
        showConsentBanner(
            activity = activity,
            onSuccess = { state, shouldReload -> continuation.resume(Result.success(ConsentResult(state, shouldReload))) },
            onFailure = { error -> continuation.resume(Result.failure(error)) }
        )
    }

    /**
     * Show the consent banner only if it is required.
     *
     * @param activity Activity used to show the banner
     * @param onSuccess Callback with consent state and shouldReload flag
     * @param onFailure Callback with error if SDK not initialized or banner fails to show
     */
    fun showConsentBannerIfRequired(activity: FragmentActivity, onSuccess: (ConsentState, Boolean) -> Unit, onFailure: (ZenverexError) -> Unit) {
        val impl = implementation
        if (impl == null) {
            onFailure(ZenverexError(
                code = ErrorCode.INITIALIZATION_ERROR,
                message = "SDK is not initialized. Call initialize() first."
            ))
            return
        }
        impl.showConsentBannerIfRequired(activity, onSuccess, onFailure)
    }

    /**
     * Show the consent banner only if it is required.
     * Coroutine version - delegates to callback-based implementation.
     *
     * @param activity Activity used to show the banner
     * @return Result containing ConsentResult on success, or ZenverexError on failure
     */
    suspend fun showConsentBannerIfRequired(activity: FragmentActivity): Result<ConsentResult> = suspendCancellableCoroutine { continuation ->
        showConsentBannerIfRequired(
            activity = activity,
            onSuccess = { state, shouldReload -> continuation.resume(Result.success(ConsentResult(state, shouldReload))) },
            onFailure = { error -> continuation.resume(Result.failure(error)) }
        )
    }

    /**
     * Show the consent preference center.
     * Returns the updated consent state after user interaction.
     *
     * @param activity Activity used to show the preference center
     * @param onSuccess Callback with consent state and shouldReload flag
     * @param onFailure Callback with error if SDK not initialized or preference center fails to show
     */
    fun showConsentPreferenceCenter(activity: FragmentActivity, onSuccess: (ConsentState, Boolean) -> Unit, onFailure: (ZenverexError) -> Unit) {
        val impl = implementation
        if (impl == null) {
            onFailure(ZenverexError(
                code = ErrorCode.INITIALIZATION_ERROR,
                message = "SDK is not initialized. Call initialize() first."
            ))
            return
        }
        impl.showConsentPreferenceCenter(activity, onSuccess, onFailure)
    }

    /**
     * Show the consent preference center.
     * Returns the updated consent state after user interaction.
     * Coroutine version - delegates to callback-based implementation.
     *
     * @param activity Activity used to show the preference center
     * @return Result containing ConsentResult on success, or ZenverexError on failure
     */
    suspend fun showConsentPreferenceCenter(activity: FragmentActivity): Result<ConsentResult> = suspendCancellableCoroutine { continuation ->
        showConsentPreferenceCenter(
            activity = activity,
            onSuccess = { state, shouldReload -> continuation.resume(Result.success(ConsentResult(state, shouldReload))) },
            onFailure = { error -> continuation.resume(Result.failure(error)) }
        )
    }

    /**
     * Login a user with the given external user ID.
     *
     * @param externalUserId External user identifier
     * @param onSuccess Callback with consent state and shouldReload flag
     * @param onFailure Callback with error if SDK not initialized or login fails
     */
    fun onLogin(externalUserId: String, onSuccess: (ConsentState, Boolean) -> Unit, onFailure: (ZenverexError) -> Unit) {
        val impl = implementation
        if (impl == null) {
            onFailure(ZenverexError(
                code = ErrorCode.INITIALIZATION_ERROR,
                message = "SDK is not initialized. Call initialize() first."
            ))
            return
        }
        // externalUserId is passed through unchecked. An empty string reaches the implementation
        // as is.
        impl.onLogin(externalUserId, onSuccess, onFailure)
    }

    /**
     * Login a user with the given external user ID.
     * Coroutine version - delegates to callback-based implementation.
     *
     * @param externalUserId External user identifier
     * @return Result containing ConsentResult on success, or ZenverexError on failure
     */
    suspend fun onLogin(externalUserId: String): Result<ConsentResult> = suspendCancellableCoroutine { continuation ->
        onLogin(
            externalUserId = externalUserId,
            onSuccess = { state, shouldReload -> continuation.resume(Result.success(ConsentResult(state, shouldReload))) },
            onFailure = { error -> continuation.resume(Result.failure(error)) }
        )
    }

    /**
     * Logout the current user.
     * If SDK is not initialized, this is a no-op.
     */
    fun onLogout() {
        // Calls made before initialization are silently dropped and are not replayed afterwards.
        implementation?.onLogout()
    }

    /**
     * Returns the current user ID.
     * Callback version - delegates to suspend implementation.
     *
     * @param callback Callback with user ID, or null if the SDK is not initialized
     */
    fun getCurrentUserId(callback: (String?) -> Unit) {
        val impl = implementation
        if (impl == null) {
            // An uninitialized SDK is reported as a null user ID, not as an error. The suspend
            // overload therefore returns null in this case too, and callers cannot tell it apart
            // from "no user".
            callback(null)
            return
        }

        // Delegate to suspend implementation
        CoroutineScope(Dispatchers.Main).launch {
            // Any exception thrown by getCurrentUserId is not caught in this scope, and callback
            // is then never invoked.
            val result = impl.getCurrentUserId()
            callback(result)
        }
    }

    /**
     * Returns the current user ID.
     * Coroutine version - delegates to callback-based implementation.
     *
     * @return User ID or null if not available
     */
    suspend fun getCurrentUserId(): String? = suspendCancellableCoroutine { continuation ->
        getCurrentUserId { userId ->
            continuation.resume(userId)
        }
    }

    /**
     * Get all consent data.
     *
     * @param onSuccess Callback with consent state
     * @param onFailure Callback with error if SDK not initialized or consent fetch fails
     */
    fun getAllConsents(onSuccess: (ConsentState) -> Unit, onFailure: (ZenverexError) -> Unit) {
        val impl = implementation
        if (impl == null) {
            // Same guard pattern: the initialization error is delivered through onFailure, and
            // nothing is thrown to the caller.
            onFailure(ZenverexError(
                code = ErrorCode.INITIALIZATION_ERROR,
                message = "SDK is not initialized. Call initialize() first."
            ))
            return
        }
        impl.getAllConsents(onSuccess, onFailure)
    }

    /**
     * Get all consent data.
     * Coroutine version - delegates to callback-based implementation.
     *
     * @return Result containing ConsentState on success, or ZenverexError on failure
     */
    suspend fun getAllConsents(): Result<ConsentState> = suspendCancellableCoroutine { continuation ->
        getAllConsents(
            onSuccess = { state -> continuation.resume(Result.success(state)) },
            onFailure = { error -> continuation.resume(Result.failure(error)) }
        )
    }

    /**
     * Sets a window customizer.
     *
     * @param customizer Window customizer function or null to clear
     */
    fun setWindowCustomizer(customizer: ((android.view.Window) -> Unit)?) {
        // Stored in a volatile field, so the latest value is visible to any thread that reads it.
        // initialize does not reset it, so it survives re-initialization.
        windowCustomizer = customizer
    }

    /**
     * Sets a dark mode override.
     *
     * @param override Dark mode override or null to clear
     */
    fun setDarkModeOverride(override: Boolean?) {
        // null clears the override. initialize does not reset it either, so a value set before
        // initialization is kept.
        darkModeOverride = override
    }
}
