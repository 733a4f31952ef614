package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Dismiss failed — notify caller with error, clear static UI data, dismiss.
 */
internal fun ConsentDialogFragment.bannerDismissFailure(
    callbackData: ActivityResultCallback.ConsentUICallbackData?,
    e: Exception
) {
    // Any exception is wrapped with DATABASE_ERROR; null callback data skips only the notification
    // step.
    callbackData?.invokeFailure(ZenverexError.from(e, ErrorCode.DATABASE_ERROR))
    ActivityResultCallback.clearUIData()
    dismissAllowingStateLoss()
}
