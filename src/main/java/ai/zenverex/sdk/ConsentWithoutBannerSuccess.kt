package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.manager.ConsentStateResult

/**
 * Passes the resulting consent state and whether it changed to the success callback.
 */
internal class ConsentWithoutBannerSuccess(
    private val onSuccess: (ConsentState, Boolean) -> Unit,
    private val afterState: ConsentStateResult,
    private val isConsentChanged: Boolean
) {
    operator fun invoke() {
        // The state passed is the after state, and the Boolean says whether the operation changed
        // consent.
        onSuccess.invoke(afterState.consentState, isConsentChanged)
    }
}
