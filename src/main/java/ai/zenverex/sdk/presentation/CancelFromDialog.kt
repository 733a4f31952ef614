/*
 * Forwards a cancel to the fragment, passing only the callback data's initData.
 */
package ai.zenverex.sdk.presentation

internal suspend fun cancelFromDialog(fragment: ConsentDialogFragment, callbackData: ActivityResultCallback.ConsentUICallbackData) {
    fragment.handleCancel(callbackData.initData)
}
