/*
 * When invoked, builds a new initialization error asking the caller to wait for setup and passes
 * it to the stored failure callback.
 */
package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Reports that consents were requested before initialization completed.
 */
internal class GetAllConsentsNotInitialized(
    private val onFailure: (ZenverexError) -> Unit
) {
    operator fun invoke() {
        // Every call reports once, with no cause attached.
        onFailure.invoke(
            ZenverexError(
                ErrorCode.INITIALIZATION_ERROR,
                "SDK not fully initialized. Please wait for initialization to complete."
            )
        )
    }
}
