/*
 * Passes the dialog's consent decisions and the action to the fragment's save handler, along with
 * the initData taken from the callback data.
 */
package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.presentation.preferences.ConsentAction

internal suspend fun saveConsentsFromDialog(
    fragment: ConsentDialogFragment,
    callbackData: ActivityResultCallback.ConsentUICallbackData,
    consents: Map<String, Boolean>,
    action: ConsentAction
) {
    fragment.handleSaveConsents(
        initData = callbackData.initData,
        decisions = consents,
        action = action
    )
}
