package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.manager.ConsentStateResult

/**
 * Cancel succeeded — notify caller, clear static UI data, dismiss.
 */
internal fun ConsentDialogFragment.cancelSuccess(
    callbackData: ActivityResultCallback.ConsentUICallbackData,
    afterState: ConsentStateResult,
    isConsentChanged: Boolean
) {
    callbackData.invokeSuccess(afterState.consentState, isConsentChanged)
    ActivityResultCallback.clearUIData()
    // Runs even after state save; plain dismiss() would throw IllegalStateException there.
    dismissAllowingStateLoss()
}
