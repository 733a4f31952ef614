/*
 * Builds the save callback that receives the consent map and the chosen action. Each call launches
 * the suspending save in the fragment's lifecycle scope.
 */
package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.presentation.preferences.ConsentAction
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal fun consentsSaveCallback(
    fragment: ConsentDialogFragment,
    callbackData: ActivityResultCallback.ConsentUICallbackData
): (Map<String, Boolean>, ConsentAction) -> Unit = { consents, action ->
    fragment.lifecycleScope.launch {
        saveConsentsFromDialog(
            fragment = fragment,
            callbackData = callbackData,
            consents = consents,
            action = action
        )
    }
}
