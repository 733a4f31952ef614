package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Save consents failed — notify caller with error, clear static UI data, dismiss.
 */
internal fun ConsentDialogFragment.bannerConsentSubmissionFailure(
    callbackData: ActivityResultCallback.ConsentUICallbackData,
    result: Result<Any?>
) {
    // A null or non-ZenverexError exception becomes a generic DATABASE_ERROR, so the caller always
    // receives a ZenverexError.
    callbackData.invokeFailure(
        result.exceptionOrNull() as? ZenverexError
            ?: ZenverexError(ErrorCode.DATABASE_ERROR, "Failed to save consent")
    )
    ActivityResultCallback.clearUIData()
    dismissAllowingStateLoss()
}
