package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Action handler: Handles case when SDK is not initialized for banner display.
 */
internal suspend fun showConsentBannerNotInitialized(
    onFailure: (ZenverexError) -> Unit
) {
    // Fails at once through onFailure, with no stored callbacks and no dialog shown.
    onFailure(ZenverexError(ErrorCode.INITIALIZATION_ERROR, "SDK is not initialized"))
}
