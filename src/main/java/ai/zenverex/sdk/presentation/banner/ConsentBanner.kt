/*
 * Renders the consent banner as a stateless Compose tree: every action goes to a callback the
 * caller supplies. It first picks the colour style, maps the close button to one of the callbacks
 * using the onUserCloseBanner constants, and works out the height cap. It then lays out a
 * bottom-aligned, scrollable column with the title row, the description with links, and the
 * buttons that the style's show flags turn on.
 */
package ai.zenverex.sdk.presentation.banner

import ai.zenverex.sdk.data.remote.dto.BannerConfigResponse
import ai.zenverex.sdk.data.remote.dto.BannerLocaleContent
import ai.zenverex.sdk.data.remote.dto.BannerStyleConfig
import ai.zenverex.sdk.data.remote.dto.banner
import ai.zenverex.sdk.presentation.TestTags
import ai.zenverex.sdk.presentation.common.ConsentButton
import ai.zenverex.sdk.presentation.common.DescriptionWithLinks
import ai.zenverex.sdk.presentation.theme.SdkTypography
import ai.zenverex.sdk.util.ColorParser
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Values of BehaviorProperties.onUserCloseBanner that make the close button accept or reject all;
 * any other value closes through [ConsentBanner]'s onSavePreference, keeping the current choices.
 */
internal const val ON_USER_CLOSE_BANNER_ACCEPT_ALL = "ON_USER_CLOSE_BANNER_OPTIONS_ACCEPT_ALL"
internal const val ON_USER_CLOSE_BANNER_REJECT_ALL = "ON_USER_CLOSE_BANNER_OPTIONS_REJECT_ALL"

/**
 * The consent banner, at the bottom of the screen: title, description with links, and the buttons
 * the style config shows. Colours come from [styling], else the light or dark banner style
 * ([darkModeOverride], else the system setting).
 *
 * @param maxHeightPercentage Caps the banner's height at this percentage of the screen height
 */
@Composable
internal fun ConsentBanner(
    bannerConfig: BannerConfigResponse,
    banner: BannerLocaleContent,
    onUserCloseBanner: String,
    onRejectAll: () -> Unit,
    onAcceptAll: () -> Unit,
    onSavePreference: () -> Unit,
    onViewPreferences: () -> Unit,
    styling: BannerStyleConfig? = null,
    fontFamily: FontFamily? = null,
    maxHeightPercentage: Float? = null,
    darkModeOverride: Boolean? = null,
    modifier: Modifier = Modifier,
) {
    // A non-null override wins even when it is false. The system setting is read only when the
    // override is null.
    val darkMode = darkModeOverride ?: isSystemInDarkTheme()
    // An explicit styling replaces both modes entirely, so darkMode only matters when styling is
    // null.
    val style = styling ?: if (darkMode) bannerConfig.banner.darkMode else bannerConfig.banner.lightMode
    val textColor = ColorParser.parseColor(style.textColor)
    // The match is exact string equality. Any other value, including an empty one, maps the close
    // button to onSavePreference.
    val onClose = when (onUserCloseBanner) {
        ON_USER_CLOSE_BANNER_ACCEPT_ALL -> onAcceptAll
        ON_USER_CLOSE_BANNER_REJECT_ALL -> onRejectAll
        else -> onSavePreference
    }
    // For example, a 800 dp screen with 50f gives a 400 dp cap. The percentage is not clamped, so
    // 150f would give 1200 dp. Null gives Dp.Unspecified, and then heightIn sets no limit.
    val maxHeight = maxHeightPercentage?.let { (LocalConfiguration.current.screenHeightDp * it / 100f).dp }
        ?: Dp.Unspecified

    // The Box fills the screen and puts the banner column at its bottom edge.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // heightIn comes before verticalScroll, so the cap bounds the visible area and content
        // taller than the cap scrolls. The background is applied before the padding, so the padded
        // border is coloured too.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = maxHeight)
                .background(ColorParser.parseColor(style.backgroundColor))
                .testTag(TestTags.BANNER_CONTAINER)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The title takes weight 1f, which keeps the optional close button at the end of the
            // row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = banner.title,
                    modifier = Modifier.weight(1f).testTag(TestTags.BANNER_TITLE),
                    color = textColor,
                    fontSize = SdkTypography.titleSize,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontFamily,
                )
                if (style.showCloseBtn) {
                    IconButton(onClick = onClose, modifier = Modifier.testTag(TestTags.BANNER_CLOSE_BUTTON)) {
                        Icon(Icons.Filled.Close, contentDescription = "Close", tint = textColor)
                    }
                }
            }
            // The toolbar colour is the same background string, parsed to an int by
            // parseColorToInt.
            DescriptionWithLinks(
                description = banner.description,
                privacyPolicyLink = banner.privacyPolicyLink,
                privacyPolicyLabel = banner.privacyPortalLinkLabel,
                dsrPortalLink = banner.dsrPortalLink,
                dsrPortalLabel = banner.dsrPortalLinkLabel,
                textColor = textColor,
                modifier = Modifier.testTag(TestTags.BANNER_DESCRIPTION),
                fontFamily = fontFamily,
                toolbarColor = ColorParser.parseColorToInt(style.backgroundColor),
            )
            // Accept all and Reject all share the primaryButton style. Only the preference center
            // button uses its own preferenceCenterButton style.
            if (style.showAcceptAllBtn) {
                ConsentButton(banner.acceptButtonText, style.primaryButton, TestTags.BANNER_ACCEPT_ALL_BUTTON, fontFamily, onAcceptAll)
            }
            if (style.showRejectAllBtn) {
                ConsentButton(banner.rejectButtonText, style.primaryButton, TestTags.BANNER_REJECT_ALL_BUTTON, fontFamily, onRejectAll)
            }
            // This button only calls onViewPreferences. It reports no consent itself.
            if (style.showPreferenceCenterBtn) {
                ConsentButton(
                    banner.preferenceCenterButtonText,
                    style.preferenceCenterButton,
                    TestTags.BANNER_MANAGE_PREFERENCES_BUTTON,
                    fontFamily,
                    onViewPreferences,
                )
            }
        }
    }
}
