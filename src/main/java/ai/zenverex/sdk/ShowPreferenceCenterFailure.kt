package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Action handler: Handles exceptions during preference center UI display.
 */
internal suspend fun showPreferenceCenterFailure(
    e: Exception,
    onFailure: (ZenverexError) -> Unit
) {
    // Display failures in the preference center share UI_ERROR with the banner path.
    val error = ZenverexError.from(e, ErrorCode.UI_ERROR)
    onFailure(error)
}
