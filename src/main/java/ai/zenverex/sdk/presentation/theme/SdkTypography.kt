/*
 * Turns the SDK's dimen resources into Compose text sizes: each getter reads the current Context
 * from the composition and passes one dimen id to spFromDimen, which converts the resource's pixel
 * value back to sp.
 */
package ai.zenverex.sdk.presentation.theme

import ai.zenverex.sdk.R
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Compose-facing text-size helpers backed by Android dimen resources.
 */
object SdkTypography {
    val titleSize: TextUnit
        @Composable @ReadOnlyComposable
        get() = spFromDimen(LocalContext.current, R.dimen.zenverex_text_title)

    val bodySize: TextUnit
        @Composable @ReadOnlyComposable
        get() = spFromDimen(LocalContext.current, R.dimen.zenverex_text_body)

    val captionSize: TextUnit
        @Composable @ReadOnlyComposable
        get() = spFromDimen(LocalContext.current, R.dimen.zenverex_text_caption)

    val captionLineHeight: TextUnit
        @Composable @ReadOnlyComposable
        get() = spFromDimen(LocalContext.current, R.dimen.zenverex_line_height_caption)

    private fun spFromDimen(context: Context, dimenResId: Int): TextUnit {
        val pixels = context.resources.getDimension(dimenResId)
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        // For a dimen declared in sp, getDimension returns pixels already multiplied by
        // scaledDensity, so dividing undoes that; e.g. 14sp at scaledDensity 2.0 gives 28px, and
        // 28 / 2.0 = 14.sp.
        return (pixels / scaledDensity).sp
    }
}
