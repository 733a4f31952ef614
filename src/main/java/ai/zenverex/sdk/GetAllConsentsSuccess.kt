package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.manager.ConsentStateResult

/**
 * Passes the retrieved consent state to the success callback.
 */
internal class GetAllConsentsSuccess(
    private val onSuccess: (ConsentState) -> Unit,
    private val consentStateResult: ConsentStateResult
) {
    operator fun invoke() {
        // Only consentState is forwarded; any other data in the result stays here.
        onSuccess.invoke(consentStateResult.consentState)
    }
}
