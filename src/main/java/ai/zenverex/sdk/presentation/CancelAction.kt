/*
 * Turns the dialog's suspending cancel handling into a plain callback that is launched in the
 * fragment's lifecycle scope.
 */
package ai.zenverex.sdk.presentation

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal fun cancelAction(fragment: ConsentDialogFragment, callbackData: ActivityResultCallback.ConsentUICallbackData): () -> Unit = {
    fragment.lifecycleScope.launch {
        cancelFromDialog(fragment, callbackData)
    }
}
