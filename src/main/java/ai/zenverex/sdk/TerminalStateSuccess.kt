package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.manager.ConsentStateResult

/**
 * Passes the consent state to the success callback once initialization has succeeded.
 */
internal class TerminalStateSuccess(
    private val onSuccess: (ConsentState) -> Unit,
    private val consentStateResult: ConsentStateResult
) {
    operator fun invoke() {
        // Only consentState reaches the callback; the rest of the result is dropped.
        onSuccess.invoke(consentStateResult.consentState)
    }
}
