package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.manager.ConsentStateResult
import ai.zenverex.sdk.manager.InitializationData

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Singleton holding the callback data for the consent UI that is currently shown.
 *
 * Also provides a reentry guard: [setUIData] returns false if a UI is
 * already showing.
 */
internal object ActivityResultCallback {

    data class ConsentUICallbackData(
        val initData: InitializationData,
        val beforeConsentState: ConsentStateResult?,
        private val onSuccess: (consentState: ConsentState, isNewConsent: Boolean) -> Unit,
        private val onFailure: (ZenverexError) -> Unit,
    ) {
        /**
         * isConsentChanged is passed on as the isNewConsent argument of onSuccess.
         */
        fun invokeSuccess(consentState: ConsentState, isConsentChanged: Boolean) {
            onSuccess(consentState, isConsentChanged)
        }

        fun invokeFailure(error: ZenverexError) {
            onFailure(error)
        }
    }

    /** True while a consent UI is displayed. Used as reentry guard. */
    private val uiShowing = AtomicBoolean(false)

    @Volatile
    private var callbackData: ConsentUICallbackData? = null

    /**
     * Null before the first setUIData succeeds and after clearUIData.
     */
    val uiData: ConsentUICallbackData?
        @Synchronized get() = callbackData

    @Synchronized
    fun setUIData(data: ConsentUICallbackData): Boolean {
        // Only the caller that flips the flag stores its data; a rejected caller leaves the
        // current data unchanged.
        if (!uiShowing.compareAndSet(false, true)) {
            return false // UI already showing
        }
        callbackData = data
        return true
    }

    @Synchronized
    fun clearUIData() {
        callbackData = null
        uiShowing.set(false)
    }
}
