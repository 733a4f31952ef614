package ai.zenverex.sdk.manager

import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Callback forwarding a login failure, which must be a ZenverexError.
 */
internal class OnLoginInvalidError(
    private val onFailure: (ZenverexError) -> Unit,
    private val error: Throwable
) {
    operator fun invoke() {
        // Precondition: error must be a ZenverexError, otherwise this cast throws.
        onFailure(error as ZenverexError)
    }
}
