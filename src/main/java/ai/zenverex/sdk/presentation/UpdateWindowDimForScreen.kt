/*
 * Computes the window dim flag from the current screen and passes it to the fragment.
 */
package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.presentation.ConsentDialogFragment.ScreenState
import ai.zenverex.sdk.presentation.ConsentDialogFragment.ScreenState.Banner
import ai.zenverex.sdk.presentation.ConsentDialogFragment.ScreenState.LoadingPreferenceCenter
import androidx.compose.runtime.MutableState

internal suspend fun updateWindowDimForScreen(fragment: ConsentDialogFragment, currentScreen: MutableState<ScreenState>) {
    // Dim is on for Banner, and for LoadingPreferenceCenter only when openedFromBanner is true;
    // any other state gives false.
    val showDim =
        currentScreen.value is Banner ||
            (
                currentScreen.value is LoadingPreferenceCenter &&
                    (currentScreen.value as LoadingPreferenceCenter).openedFromBanner
            )
    fragment.updateWindowDim(showDim)
}
