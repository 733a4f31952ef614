package ai.zenverex.sdk.manager

import ai.zenverex.sdk.domain.model.ConsentState

/**
 * Callback invoked when login succeeds with the resulting consent state.
 */
internal class OnLoginSuccess(
    private val onSuccess: (consentState: ConsentState, isConsentChanged: Boolean) -> Unit,
    private val afterState: ConsentStateResult,
    private val isConsentChanged: Boolean
) {
    /**
     * Only afterState.consentState is forwarded; wasExpired and the other ConsentStateResult
     * fields are dropped here.
     */
    operator fun invoke() {
        // Report the resulting consent state and whether it changed
        onSuccess(
            afterState.consentState,
            isConsentChanged
        )
    }
}
