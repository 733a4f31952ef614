package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Cancel failed — notify caller with error, clear static UI data, dismiss.
 */
internal fun ConsentDialogFragment.cancelFailure(
    callbackData: ActivityResultCallback.ConsentUICallbackData?,
    e: Exception
) {
    // Null callback data skips notification only; clearing and dismissing still happen on every
    // failure.
    callbackData?.invokeFailure(ZenverexError.from(e, ErrorCode.DATABASE_ERROR))
    ActivityResultCallback.clearUIData()
    dismissAllowingStateLoss()
}
