package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.manager.ConsentStateResult

/**
 * Banner dismiss succeeded — notify caller, clear static UI data, dismiss.
 */
internal fun ConsentDialogFragment.bannerDismissSuccess(
    callbackData: ActivityResultCallback.ConsentUICallbackData,
    afterState: ConsentStateResult,
    isConsentChanged: Boolean
) {
    callbackData.invokeSuccess(afterState.consentState, isConsentChanged)
    ActivityResultCallback.clearUIData()
    // Allows dismissal even after the fragment's state is saved, where plain dismiss() would
    // throw.
    dismissAllowingStateLoss()
}
