package ai.zenverex.sdk.presentation

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Action handler for rejecting all consent purposes.
 *
 * Launches [ConsentDialogFragment.handleBannerConsentSubmission] with
 * [ConsentDialogFragment.BannerConsentAction.REJECT_ALL] in the fragment's lifecycle scope.
 *
 * @property fragment The parent ConsentDialogFragment
 * @property callbackData Callback data containing consent initialization data
 */
internal class ConsentRejectAllAction(
    private val fragment: ConsentDialogFragment,
    private val callbackData: ActivityResultCallback.ConsentUICallbackData
) : () -> Unit {

    override fun invoke() {
        // Returns at once without waiting. The REJECT_ALL submission runs in the fragment's
        // lifecycle scope and is cancelled if the fragment is destroyed before it finishes.
        fragment.lifecycleScope.launch {
            fragment.handleBannerConsentSubmission(
                callbackData.initData,
                ConsentDialogFragment.BannerConsentAction.REJECT_ALL
            )
        }
    }
}
