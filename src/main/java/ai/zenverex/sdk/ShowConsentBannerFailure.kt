package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Action handler: Handles exceptions during banner UI display.
 */
internal suspend fun showConsentBannerFailure(
    e: Exception,
    onFailure: (ZenverexError) -> Unit
) {
    // Exceptions while displaying the banner are reported with UI_ERROR as their code.
    val error = ZenverexError.from(e, ErrorCode.UI_ERROR)
    onFailure(error)
}
