package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.manager.ConsentStateResult

/**
 * Save consents succeeded — notify caller, clear static UI data, dismiss.
 */
internal fun ConsentDialogFragment.bannerConsentSubmissionSuccess(
    callbackData: ActivityResultCallback.ConsentUICallbackData,
    afterState: ConsentStateResult,
    isConsentChanged: Boolean
) {
    // Caller gets the resulting consent state first; clearing and dismissing come after.
    callbackData.invokeSuccess(afterState.consentState, isConsentChanged)
    ActivityResultCallback.clearUIData()
    dismissAllowingStateLoss()
}
