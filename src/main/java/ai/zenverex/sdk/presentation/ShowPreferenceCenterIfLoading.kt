/*
 * Moves the dialog from loading to the preference center with the given consents.
 */
package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.presentation.ConsentDialogFragment.ScreenState.LoadingPreferenceCenter
import ai.zenverex.sdk.presentation.ConsentDialogFragment.ScreenState.PreferenceCenter

internal suspend fun showPreferenceCenterIfLoading(
    fragment: ConsentDialogFragment,
    currentConsents: Map<String, Boolean>,
    openedFromBanner: Boolean
) {
    // Other states are left as they are, so a late call changes nothing.
    if (fragment.screenState.value is LoadingPreferenceCenter) {
        fragment.screenState.value = PreferenceCenter(
            consents = currentConsents,
            openedFromBanner = openedFromBanner
        )
    }
}
