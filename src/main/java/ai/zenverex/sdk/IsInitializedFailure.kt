package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Action handler: Handles exceptions when checking initialization status.
 */
internal suspend fun isInitializedFailure(
    e: Exception,
    onFailure: (ZenverexError) -> Unit
) {
    // Any exception raised while checking initialization is reported with UNKNOWN_ERROR as its
    // code.
    val error = ZenverexError.from(e, ErrorCode.UNKNOWN_ERROR)
    onFailure(error)
}
