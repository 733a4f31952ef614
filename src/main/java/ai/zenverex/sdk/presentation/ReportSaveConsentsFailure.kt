package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError

internal suspend fun reportSaveConsentsFailure(
    callbackData: ActivityResultCallback.ConsentUICallbackData,
    result: Result<Unit>,
    fragment: ConsentDialogFragment
) {
    // Only a ZenverexError failure is passed through; any other or missing exception becomes a
    // DATABASE_ERROR.
    callbackData.invokeFailure(
        result.exceptionOrNull() as? ZenverexError
            ?: ZenverexError(ErrorCode.DATABASE_ERROR, "Failed to save consent")
    )
    ActivityResultCallback.clearUIData()
    fragment.dismissAllowingStateLoss()
}
