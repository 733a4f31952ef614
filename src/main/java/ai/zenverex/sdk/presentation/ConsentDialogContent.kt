/*
 * Chooses which consent screen to draw from the fragment's screen state. Each button is wired to
 * an action object built from the same fragment and callback data. The init data inside
 * callbackData supplies all content and configuration, while the screen state supplies the vendor
 * consents and whether the preference center came from the banner. Each time the screen value
 * changes, a keyed effect passes the fragment and the state holder to updateWindowDimForScreen.
 */
package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.ZenverexCmp
import ai.zenverex.sdk.data.remote.dto.banner
import ai.zenverex.sdk.data.remote.dto.preferenceCenter
import ai.zenverex.sdk.presentation.banner.ConsentBanner
import ai.zenverex.sdk.presentation.preferences.PreferenceCenter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.text.font.FontFamily

/**
 * Content of the consent dialog: renders the banner or the preference center depending on the
 * current [ConsentDialogFragment.screenState], and runs the fragment's effect whenever that
 * screen changes.
 *
 * While the preference center is loading, the banner stays on screen (with inert actions) if the
 * preference center was opened from it; otherwise nothing is rendered.
 */
internal class ConsentDialogContent(
    private val fragment: ConsentDialogFragment,
    private val callbackData: ActivityResultCallback.ConsentUICallbackData,
    private val fontFamily: FontFamily?,
) {
    /**
     * New action objects are built on every composition, each given the same fragment and
     * callbackData that this instance holds.
     */
    @Composable
    operator fun invoke() {
        val currentScreen = fragment.screenState
        // Read once per composition and passed to whichever screen is drawn, so the banner and the
        // preference center get the same override.
        val darkModeOverride = ZenverexCmp.darkModeOverride

        // Keyed on the value, so the effect restarts only when the screen changes by equality, and
        // any earlier run is cancelled; going from Banner to LoadingPreferenceCenter to
        // PreferenceCenter runs it three times.
        LaunchedEffect(currentScreen.value, { updateWindowDimForScreen(fragment, currentScreen) })

        // Binding screen lets the PreferenceCenter branch read consents and openedFromBanner from
        // that exact state. There, onNavigateBack is null unless the banner came first, so back
        // navigation is only offered in that case.
        when (val screen = currentScreen.value) {
            is ConsentDialogFragment.ScreenState.Banner -> ConsentBanner(
                bannerConfig = callbackData.initData.bannerConfig,
                banner = callbackData.initData.localeContent.banner,
                onUserCloseBanner = callbackData.initData.behaviorProperties.onUserCloseBanner,
                onRejectAll = ConsentRejectAllAction(fragment, callbackData),
                onAcceptAll = ConsentAcceptAllAction(fragment, callbackData),
                onSavePreference = ConsentDismissAction(fragment, callbackData),
                onViewPreferences = ConsentPreferenceCenterAction(fragment, callbackData),
                styling = null,
                fontFamily = fontFamily,
                maxHeightPercentage = callbackData.initData.bannerMaxHeightPercentage,
                darkModeOverride = darkModeOverride,
            )
            is ConsentDialogFragment.ScreenState.PreferenceCenter -> PreferenceCenter(
                bannerConfig = callbackData.initData.bannerConfig,
                preferenceCenter = callbackData.initData.localeContent.preferenceCenter,
                banner = callbackData.initData.localeContent.banner,
                processingActivities = callbackData.initData.processingActivities.results,
                vendorInfo = screen.consents,
                onCloseBanner = cancelAction(fragment, callbackData),
                onConfirmConsent = consentsSaveCallback(fragment, callbackData),
                styling = null,
                fontFamily = fontFamily,
                onNavigateBack = if (screen.openedFromBanner) navigateToBannerAction(fragment) else null,
                darkModeOverride = darkModeOverride,
            )
            is ConsentDialogFragment.ScreenState.LoadingPreferenceCenter -> {
                // Apart from the four no-op handlers, this call matches the Banner branch argument
                // for argument, so the banner looks unchanged while loading.
                if (screen.openedFromBanner) {
                    // Keep the banner visible behind the loading preference center; its actions do nothing.
                    ConsentBanner(
                        bannerConfig = callbackData.initData.bannerConfig,
                        banner = callbackData.initData.localeContent.banner,
                        onUserCloseBanner = callbackData.initData.behaviorProperties.onUserCloseBanner,
                        onRejectAll = {},
                        onAcceptAll = {},
                        onSavePreference = {},
                        onViewPreferences = {},
                        styling = null,
                        fontFamily = fontFamily,
                        maxHeightPercentage = callbackData.initData.bannerMaxHeightPercentage,
                        darkModeOverride = darkModeOverride,
                    )
                }
            }
        }
    }
}
