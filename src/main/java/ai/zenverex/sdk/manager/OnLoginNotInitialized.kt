/*
 * Builds a new INITIALIZATION_ERROR ZenverexError with the message "SDK not initialized" on each
 * invoke and passes it to the failure callback.
 */
package ai.zenverex.sdk.manager

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Callback invoked when SDK not initialized.
 */
internal class OnLoginNotInitialized(
    private val onFailure: (ZenverexError) -> Unit
) {
    operator fun invoke() {
        onFailure(
            ZenverexError(
                ErrorCode.INITIALIZATION_ERROR,
                "SDK not initialized"
            )
        )
    }
}
