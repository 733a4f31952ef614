package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Wraps the exception in a ZenverexError and passes it to the failure callback.
 */
internal class ConsentWithoutBannerFailure(
    private val onFailure: (ZenverexError) -> Unit,
    private val e: Exception
) {
    operator fun invoke() {
        // UNKNOWN_ERROR is the code supplied here, whatever kind of exception e is.
        onFailure.invoke(ZenverexError.from(e, ErrorCode.UNKNOWN_ERROR))
    }
}
