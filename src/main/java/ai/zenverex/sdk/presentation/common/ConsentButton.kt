/*
 * Draws a full-width Material3 button whose colours, border and corner radius come from the
 * server's ButtonStyleConfig. The colours are parsed by ColorParser, and the lengths are parsed by
 * toDp.
 */
package ai.zenverex.sdk.presentation.common

import ai.zenverex.sdk.data.remote.dto.ButtonStyleConfig
import ai.zenverex.sdk.presentation.theme.SdkTypography
import ai.zenverex.sdk.util.ColorParser
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A full-width button styled by the server's [ButtonStyleConfig] (colours, border, corner radius).
 */
@Composable
internal fun ConsentButton(
    text: String,
    style: ButtonStyleConfig,
    testTag: String,
    fontFamily: FontFamily?,
    onClick: () -> Unit,
) {
    // borderRadius and borderWidth go through toDp. For example, "8px" becomes 8.dp, "1.5px"
    // becomes 1.5.dp, and a string with no digits becomes 0.dp. Only the first number in the
    // string is used.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().testTag(testTag),
        shape = RoundedCornerShape(style.borderRadius.toDp()),
        colors = ButtonDefaults.buttonColors(
            containerColor = ColorParser.parseColor(style.bgColor),
            contentColor = ColorParser.parseColor(style.textColor),
        ),
        border = BorderStroke(style.borderWidth.toDp(), ColorParser.parseColor(style.borderColor)),
    ) {
        // Every consent button uses the same body text size. Only the font family varies.
        Text(text = text, fontFamily = fontFamily, fontSize = SdkTypography.bodySize)
    }
}

/**
 * The number in a CSS-like length such as "8px" or "8"; no number gives 0.
 */
private fun String.toDp(): Dp = (Regex("[0-9]+(\\.[0-9]+)?").find(this)?.value?.toFloat() ?: 0f).dp
