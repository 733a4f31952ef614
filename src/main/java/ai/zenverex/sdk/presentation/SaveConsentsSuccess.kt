package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.manager.ConsentStateResult

/**
 * Save consents succeeded — notify caller, clear static UI data, dismiss.
 */
internal fun ConsentDialogFragment.saveConsentsSuccess(
    callbackData: ActivityResultCallback.ConsentUICallbackData,
    afterState: ConsentStateResult,
    isConsentChanged: Boolean
) {
    // The resulting consent state and whether it changed go to the caller before cleanup.
    callbackData.invokeSuccess(afterState.consentState, isConsentChanged)
    ActivityResultCallback.clearUIData()
    dismissAllowingStateLoss()
}
