/*
 * When invoked, builds an initialization error with a fixed message and no cause, then passes it
 * to the stored failure callback.
 */
package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Reports an unexpected initialization state to the failure callback.
 */
internal class TerminalStateInvalid(
    private val onFailure: (ZenverexError) -> Unit
) {
    operator fun invoke() {
        // The message does not say which state was seen.
        onFailure.invoke(
            ZenverexError(
                ErrorCode.INITIALIZATION_ERROR,
                "Invalid initialization state"
            )
        )
    }
}
