package ai.zenverex.sdk.presentation.common

import ai.zenverex.sdk.presentation.theme.SdkTypography
import ai.zenverex.sdk.util.CustomTabsLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import kotlin.text.Regex

/**
 * Parses description text and replaces placeholders with clickable links.
 *
 * Supported placeholders:
 * - {privacy-policy} → replaced with privacyPolicyLabel as a clickable link
 * - {dsr-portal} → replaced with dsrPortalLabel as a clickable link
 *
 * @param description The description text containing placeholders
 * @param privacyPolicyLink URL for the privacy policy placeholder
 * @param privacyPolicyLabel Display text for the privacy policy placeholder
 * @param dsrPortalLink URL for the DSR portal placeholder
 * @param dsrPortalLabel Display text for the DSR portal placeholder
 * @param textColor Color for the text and links
 * @param modifier Modifier for the text composable
 * @param fontFamily Optional font family for the text (null uses default)
 * @param toolbarColor Optional toolbar color for Custom Tabs
 */
@Composable
internal fun DescriptionWithLinks(
    description: String,
    privacyPolicyLink: String?,
    privacyPolicyLabel: String?,
    dsrPortalLink: String?,
    dsrPortalLabel: String?,
    textColor: Color,
    modifier: Modifier = Modifier,
    fontFamily: FontFamily? = FontFamily.Default,
    toolbarColor: Int? = null
) {
    // Read during composition because the onClick lambda cannot read composition locals.
    val context = LocalContext.current

    // Define placeholder patterns and their replacements with labels and links
    val linkConfigs = listOf(
        Triple(Regex("\\{privacy-policy\\}"), privacyPolicyLabel, privacyPolicyLink),
        Triple(Regex("\\{dsr-portal\\}"), dsrPortalLabel, dsrPortalLink)
    )

    // Find all placeholder matches and sort by position
    val allMatches = linkConfigs.flatMap { (pattern, label, link) ->
        pattern.findAll(description).map { match -> Triple(match, label, link) }
    }.sortedBy { it.first.range.first }

    val annotatedString = buildAnnotatedString {
        var currentIndex = 0

        // Matches arrive sorted by start, so each placeholder begins at or after currentIndex;
        // without the sort, text between placeholders would be skipped or repeated.
        for ((match, label, link) in allMatches) {
            // Add text before this match
            if (match.range.first > currentIndex) {
                append(description.substring(currentIndex, match.range.first))
            }

            // If we have both a link and label, add as clickable link; otherwise keep the placeholder text
            if (!label.isNullOrBlank() && !link.isNullOrBlank()) {
                // The "URL" tag must match the tag looked up in onClick, and the annotation covers
                // only the label text, so only the label is clickable.
                pushStringAnnotation(tag = "URL", annotation = link)
                withStyle(
                    SpanStyle(
                        color = textColor,
                        textDecoration = TextDecoration.Underline
                    )
                ) {
                    append(label)
                }
                // Closes the annotation opened by pushStringAnnotation; an unmatched push would
                // extend the link over later text.
                pop()
            } else {
                // Keep the placeholder text unchanged
                append(match.value)
            }

            // range.last is inclusive, so add one: "{dsr-portal}" at offset 0 spans 0..11 and the
            // following text starts at 12.
            currentIndex = match.range.last + 1
        }

        // Add remaining text after last match
        if (currentIndex < description.length) {
            // An empty description has no matches and appends nothing here, giving empty text.
            append(description.substring(currentIndex))
        }
    }

    // A tap outside any link finds no annotation and is ignored.
    ClickableText(
        text = annotatedString,
        modifier = modifier.fillMaxWidth(),
        style = LocalTextStyle.current.copy(
            color = textColor,
            fontSize = SdkTypography.captionSize,
            fontFamily = fontFamily,
            textAlign = TextAlign.Start,
            lineHeight = SdkTypography.captionLineHeight
        ),
        onClick = { offset ->
            annotatedString.getStringAnnotations(tag = "URL", start = offset, end = offset)
                .firstOrNull()
                ?.let { annotation ->
                    CustomTabsLauncher.launchUrl(context, annotation.item, toolbarColor)
                }
        }
    )
}
