package ai.zenverex.sdk.presentation

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Action handler for accepting all consent purposes.
 *
 * Launches [ConsentDialogFragment.handleBannerConsentSubmission] with
 * [ConsentDialogFragment.BannerConsentAction.ACCEPT_ALL] in the fragment's lifecycle scope.
 *
 * @property fragment The parent ConsentDialogFragment
 * @property callbackData Callback data containing consent initialization data
 */
internal class ConsentAcceptAllAction(
    private val fragment: ConsentDialogFragment,
    private val callbackData: ActivityResultCallback.ConsentUICallbackData
) : () -> Unit {

    override fun invoke() {
        // Returns at once without waiting. The ACCEPT_ALL submission runs in the fragment's
        // lifecycle scope and is cancelled if the fragment is destroyed before it finishes.
        fragment.lifecycleScope.launch {
            fragment.handleBannerConsentSubmission(
                callbackData.initData,
                ConsentDialogFragment.BannerConsentAction.ACCEPT_ALL
            )
        }
    }
}
