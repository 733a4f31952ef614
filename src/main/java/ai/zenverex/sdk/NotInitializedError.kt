/*
 * Holds only a failure callback and, when invoked, sends it an initialization error that tells the
 * caller to run initialize() first.
 */
package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Reports that the SDK has not been initialized.
 */
internal class NotInitializedError(
    private val onFailure: (ZenverexError) -> Unit
) {
    operator fun invoke() {
        // No cause is passed here, unlike the wrapped-exception failures.
        onFailure.invoke(
            ZenverexError(
                ErrorCode.INITIALIZATION_ERROR,
                "SDK is not initialized. Call initialize() first."
            )
        )
    }
}
