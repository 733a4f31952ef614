/*
 * Reports a thrown save error, then clears the UI data and dismisses the dialog.
 */
package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

internal suspend fun reportSaveConsentsException(
    callbackData: ActivityResultCallback.ConsentUICallbackData?,
    e: Exception,
    fragment: ConsentDialogFragment
) {
    // With null callback data nothing is reported, but the cleanup below still runs.
    callbackData?.invokeFailure(
        ZenverexError.from(e, ErrorCode.DATABASE_ERROR)
    )
    ActivityResultCallback.clearUIData()
    fragment.dismissAllowingStateLoss()
}
