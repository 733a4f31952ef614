/*
 * Reports an uninitialized SDK by passing an INITIALIZATION_ERROR straight to the caller's failure
 * callback.
 */
package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

internal suspend fun reportNotInitialized(
    onFailure: (ZenverexError) -> Unit,
) {
    onFailure(ZenverexError(ErrorCode.INITIALIZATION_ERROR, "SDK is not initialized"))
}
