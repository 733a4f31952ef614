package ai.zenverex.sdk.manager

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Callback invoked when Exception occurs.
 */
internal class OnLoginException(
    private val onFailure: (ZenverexError) -> Unit,
    private val e: Exception
) {
    /**
     * Any Exception ends in onFailure, with UNKNOWN_ERROR passed to ZenverexError.from.
     */
    operator fun invoke() {
        // Convert exception to ZenverexError
        val error = ZenverexError.from(e, ErrorCode.UNKNOWN_ERROR)
        onFailure(error)
    }
}
