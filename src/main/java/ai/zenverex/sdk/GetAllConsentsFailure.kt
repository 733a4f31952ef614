package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Reports a failure to retrieve consents to the failure callback.
 */
internal class GetAllConsentsFailure(
    private val onFailure: (ZenverexError) -> Unit,
    private val e: Exception
) {
    operator fun invoke() {
        // If e.message is null, the text reads "Failed to retrieve consents: null"; e is kept as
        // the cause.
        onFailure.invoke(
            ZenverexError(
                ErrorCode.UNKNOWN_ERROR,
                "Failed to retrieve consents: ${e.message}",
                e
            )
        )
    }
}
