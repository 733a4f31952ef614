package ai.zenverex.sdk.presentation

/**
 * Action handler for navigating to the preference center.
 *
 * Delegates to [ConsentDialogFragment.navigateToPreferenceCenter].
 *
 * @property fragment The parent ConsentDialogFragment
 * @property callbackData Callback data containing consent initialization data
 */
internal class ConsentPreferenceCenterAction(
    private val fragment: ConsentDialogFragment,
    private val callbackData: ActivityResultCallback.ConsentUICallbackData
) : () -> Unit {

    override fun invoke() {
        // Runs directly on the caller's thread with no coroutine, and passes the whole callback
        // data rather than only initData.
        fragment.navigateToPreferenceCenter(callbackData)
    }
}
