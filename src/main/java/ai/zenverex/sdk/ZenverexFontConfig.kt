package ai.zenverex.sdk

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.FontRes
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

/**
 * Sealed class for font configuration options.
 *
 * The SDK supports multiple ways to specify fonts:
 * 1. Compose FontFamily directly
 * 2. Typeface instance
 * 3. Font resource ID (Android resource)
 * 4. Asset file path
 *
 * Simple Example:
 * ```kotlin
 * val config = ZenverexInitConfig(
 *     appID = "app-...",
 *     appVersion = "1.0.0",
 *     fontConfig = ZenverexFontConfig.FromResource(R.font.my_font)
 * )
 *
 * Zenverex.initialize(this, config) { error -> ... }
 * ```
 *
 */
sealed class ZenverexFontConfig {
    /**
     * Use a Compose FontFamily directly
     */
    data class FromCompose(val fontFamily: FontFamily) : ZenverexFontConfig() {
        /**
         * Returns the family as given; context is not used.
         */
        override fun toFontFamily(context: Context): FontFamily = fontFamily
    }
    
    /**
     * Use a Typeface instance
     */
    data class FromTypeface(val typeface: Typeface) : ZenverexFontConfig() {
        /**
         * Wraps the given Typeface as a one-member family; context is not used.
         */
        override fun toFontFamily(context: Context): FontFamily =
            FontFamily(androidx.compose.ui.text.font.Typeface(typeface))
    }
    
    /**
     * Use a font resource ID (Android resource)
     * @param fontResId The font resource ID (e.g., R.font.my_font)
     */
    data class FromResource(@FontRes val fontResId: Int) : ZenverexFontConfig() {
        /**
         * Only the resource ID is stored here; Compose resolves it when the font is loaded, so an
         * invalid ID is not detected at this point.
         */
        override fun toFontFamily(context: Context): FontFamily = FontFamily(Font(fontResId))
    }
    
    /**
     * Use a font from assets by path
     * @param assetPath Path to the font file in assets (e.g., "fonts/my_font.ttf")
     */
    data class FromAsset(val assetPath: String) : ZenverexFontConfig() {
        /**
         * The asset is read on every call, so a missing or unreadable path fails at conversion
         * time, not when the config is built.
         */
        override fun toFontFamily(context: Context): FontFamily {
            val typeface = Typeface.createFromAsset(context.assets, assetPath)
            return FontFamily(androidx.compose.ui.text.font.Typeface(typeface!!))
        }
    }
    
    /**
     * Convert to Compose FontFamily
     */
    abstract fun toFontFamily(context: Context): FontFamily
}
