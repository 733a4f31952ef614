/*
 * Renders the preference center with one piece of local state: decisions, which maps each
 * processing activity id to on or off. It is seeded from vendorInfo and alwaysActive, and rebuilt
 * when either input changes. The toggles of the visible rows edit decisions, and Save reports
 * decisions as it stands. Accept all and Reject all ignore decisions and report a fresh map over
 * every processing activity. The close button calls onCloseBanner and reports nothing. The header
 * and the buttons stay fixed, and only the description and the list scroll.
 */
package ai.zenverex.sdk.presentation.preferences

import ai.zenverex.sdk.data.remote.dto.BannerConfigResponse
import ai.zenverex.sdk.data.remote.dto.BannerLocaleContent
import ai.zenverex.sdk.data.remote.dto.PreferenceCenterLocaleContent
import ai.zenverex.sdk.data.remote.dto.PreferenceCenterStyleConfig
import ai.zenverex.sdk.data.remote.dto.ProcessingActivityDto
import ai.zenverex.sdk.data.remote.dto.preferenceCenter
import ai.zenverex.sdk.presentation.TestTags
import ai.zenverex.sdk.presentation.common.ConsentButton
import ai.zenverex.sdk.presentation.common.DescriptionWithLinks
import ai.zenverex.sdk.presentation.theme.SdkTypography
import ai.zenverex.sdk.util.ColorParser
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The preference center: one row with a toggle per visible processing activity (always-active ones
 * on and locked), and the Save / Accept all / Reject all / close controls the style config shows.
 * The choices for every processing activity are reported through [onConfirmConsent].
 *
 * @param vendorInfo The current consent per processing activity id, the toggles' starting values
 * @param onNavigateBack Shows a back control when given
 */
@Composable
internal fun PreferenceCenter(
    bannerConfig: BannerConfigResponse,
    preferenceCenter: PreferenceCenterLocaleContent,
    banner: BannerLocaleContent,
    processingActivities: List<ProcessingActivityDto>,
    vendorInfo: Map<String, Boolean>,
    onCloseBanner: () -> Unit,
    onConfirmConsent: (Map<String, Boolean>, ConsentAction) -> Unit,
    styling: PreferenceCenterStyleConfig? = null,
    fontFamily: FontFamily? = null,
    onNavigateBack: (() -> Unit)? = null,
    darkModeOverride: Boolean? = null,
    modifier: Modifier = Modifier,
) {
    // A non-null override wins even when it is false. The system setting is read only when the
    // override is null.
    val darkMode = darkModeOverride ?: isSystemInDarkTheme()
    val style = styling ?: if (darkMode) bannerConfig.preferenceCenter.darkMode else bannerConfig.preferenceCenter.lightMode
    val textColor = ColorParser.parseColor(style.textColor)
    // remember is keyed on both inputs, so a new vendorInfo or a new list rebuilds the map and
    // drops unsaved toggles. For example, with activities a, b (always active) and c, and
    // vendorInfo {a=true}, the seed is {a=true, b=true, c=false}. An id that vendorInfo lacks
    // counts as off.
    var decisions by remember(vendorInfo, processingActivities) {
        mutableStateOf(processingActivities.associate { it.paId to (it.alwaysActive || vendorInfo[it.paId] == true) })
    }
    // Reject all still keeps the always-active processing activities on.
    val allDecisions = { enabled: Boolean -> processingActivities.associate { it.paId to (enabled || it.alwaysActive) } }

    // The outer column has three parts: the fixed header row, the weighted scrolling list, and the
    // buttons pinned below it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ColorParser.parseColor(style.backgroundColor))
            .testTag(TestTags.PREFERENCE_CENTER_CONTAINER)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The back control appears only when a callback was given.
            if (onNavigateBack != null) {
                IconButton(onClick = onNavigateBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textColor)
                }
            }
            Text(
                text = preferenceCenter.title,
                modifier = Modifier.weight(1f).testTag(TestTags.PREFERENCE_CENTER_TITLE),
                color = textColor,
                fontSize = SdkTypography.titleSize,
                fontWeight = FontWeight.Bold,
                fontFamily = fontFamily,
            )
            // Closing calls onCloseBanner directly. No choices are sent through onConfirmConsent.
            if (style.showCloseBtn) {
                IconButton(onClick = onCloseBanner, modifier = Modifier.testTag(TestTags.PREFERENCE_CENTER_CLOSE_BUTTON)) {
                    Icon(Icons.Filled.Close, contentDescription = "Close", tint = textColor)
                }
            }
        }
        // weight(1f) lets the list take the height that remains after the header and the buttons,
        // so the buttons stay on screen and only this part scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .testTag(TestTags.PREFERENCE_CENTER_LIST),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            DescriptionWithLinks(
                description = preferenceCenter.description,
                privacyPolicyLink = banner.privacyPolicyLink,
                privacyPolicyLabel = banner.privacyPortalLinkLabel,
                dsrPortalLink = banner.dsrPortalLink,
                dsrPortalLabel = banner.dsrPortalLinkLabel,
                textColor = textColor,
                modifier = Modifier.testTag(TestTags.PREFERENCE_CENTER_DESCRIPTION),
                fontFamily = fontFamily,
                toolbarColor = ColorParser.parseColorToInt(style.backgroundColor),
            )
            // Only visible activities get a row. Hidden ones still sit in decisions with their
            // seeded value and are reported on Save.
            processingActivities.filter { it.visible }.forEach { pa ->
                Row(
                    modifier = Modifier.fillMaxWidth().testTag(TestTags.processingActivityItem(pa.paId)),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = pa.paName,
                            modifier = Modifier.testTag(TestTags.processingActivityName(pa.paId)),
                            color = textColor,
                            fontSize = SdkTypography.bodySize,
                            fontWeight = FontWeight.Bold,
                            fontFamily = fontFamily,
                        )
                        Text(
                            text = pa.purposeOfProcessing,
                            color = textColor,
                            fontSize = SdkTypography.captionSize,
                            lineHeight = SdkTypography.captionLineHeight,
                            fontFamily = fontFamily,
                        )
                    }
                    // An id missing from decisions shows as off. Each change stores a new map
                    // built with plus, and that new value is what triggers recomposition.
                    // Always-active rows are disabled, so they stay on.
                    Switch(
                        checked = decisions[pa.paId] == true,
                        onCheckedChange = { checked -> decisions = decisions + (pa.paId to checked) },
                        modifier = Modifier.testTag(TestTags.processingActivityToggle(pa.paId)),
                        enabled = !pa.alwaysActive,
                    )
                }
            }
        }
        // Save uses primaryButton, while Accept all and Reject all below use secondaryButton.
        if (style.showSaveBtn) {
            // decisions is read when the button is clicked, so the report includes every toggle
            // made up to then.
            ConsentButton(preferenceCenter.saveButtonText, style.primaryButton, TestTags.PREFERENCE_CENTER_SAVE_BUTTON, fontFamily) {
                onConfirmConsent(decisions, ConsentAction.SAVE)
            }
        }
        if (style.showAcceptBtn) {
            ConsentButton(preferenceCenter.acceptAllButtonText, style.secondaryButton, TestTags.PREFERENCE_CENTER_ACCEPT_ALL_BUTTON, fontFamily) {
                onConfirmConsent(allDecisions(true), ConsentAction.ACCEPT_ALL)
            }
        }
        if (style.showRejectBtn) {
            ConsentButton(preferenceCenter.rejectAllButtonText, style.secondaryButton, TestTags.PREFERENCE_CENTER_REJECT_ALL_BUTTON, fontFamily) {
                onConfirmConsent(allDecisions(false), ConsentAction.REJECT_ALL)
            }
        }
    }
}
