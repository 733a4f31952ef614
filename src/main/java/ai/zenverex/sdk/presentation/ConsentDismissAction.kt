package ai.zenverex.sdk.presentation

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Action handler for dismissing the consent banner.
 *
 * Launches [ConsentDialogFragment.handleBannerDismiss] in the fragment's lifecycle scope.
 *
 * @property fragment The parent ConsentDialogFragment
 * @property callbackData Callback data containing consent initialization data
 */
internal class ConsentDismissAction(
    private val fragment: ConsentDialogFragment,
    private val callbackData: ActivityResultCallback.ConsentUICallbackData
) : () -> Unit {

    override fun invoke() {
        // The dismiss runs in the fragment's lifecycle scope, so it is cancelled if the fragment
        // is destroyed first. invoke itself returns immediately.
        fragment.lifecycleScope.launch {
            fragment.handleBannerDismiss(
                callbackData.initData
            )
        }
    }
}
