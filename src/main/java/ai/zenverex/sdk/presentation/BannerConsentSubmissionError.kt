package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Exception while submitting banner consent — notify caller with error, clear static UI data, dismiss.
 */
internal fun ConsentDialogFragment.bannerConsentSubmissionError(
    callbackData: ActivityResultCallback.ConsentUICallbackData?,
    e: Exception
) {
    // With null callback data nobody is notified, but static data is still cleared and the dialog
    // dismissed.
    callbackData?.invokeFailure(ZenverexError.from(e, ErrorCode.DATABASE_ERROR))
    ActivityResultCallback.clearUIData()
    dismissAllowingStateLoss()
}
