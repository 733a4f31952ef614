package ai.zenverex.sdk.util

import android.graphics.Color as AndroidColor
import androidx.compose.ui.graphics.Color

/**
 * Utility for parsing hex color strings to Compose Color or Android Color int.
 *
 * ## Supported Formats
 *
 * Both parsers support `#RGB`, `#RRGGBB` and `#RRGGBBAA`, with or without the leading `#`.
 *
 * ## Alpha Handling
 *
 * - RGBA (`#RRGGBBAA`): Alpha is moved from end to start. `#FF0000FF` (opaque red) → `#FFFF0000`
 * - RGB format: Alpha is assumed to be `FF` (fully opaque)
 */
object ColorParser {

    private const val TAG = "ColorParser"
    private const val HEX_RGB_LENGTH = 3
    private const val HEX_RRGGBB_LENGTH = 6
    private const val HEX_RRGGBBAA_LENGTH = 8

    /**
     * Normalize hex color to AARRGGBB format (without the leading '#').
     * Returns null if the format is invalid.
     */
    private fun normalizeToAARRGGBB(hexColor: String): String? {
        val cleanHex = hexColor.trim().removePrefix("#")

        // This rejects an empty string and any non-hex character before the length check, so only
        // hex digits reach the cases below.
        if (!Regex("^[0-9A-Fa-f]+$").matches(cleanHex)) {
            return null
        }

        // Any other length, such as 4 or 5 digits, gives null and so the caller's default.
        return when (cleanHex.length) {
            HEX_RGB_LENGTH -> {
                // Each digit is doubled and opaque alpha is prepended, so "#F52" becomes
                // "FFFF5522".
                val r = cleanHex[0].toString().repeat(2)
                val g = cleanHex[1].toString().repeat(2)
                val b = cleanHex[2].toString().repeat(2)
                "FF${r}${g}${b}"
            }
            HEX_RRGGBB_LENGTH -> "FF$cleanHex"
            // Alpha moves from the end to the front, because AndroidColor.parseColor reads 8
            // digits as AARRGGBB. For example, "FF572280" becomes "80FF5722".
            HEX_RRGGBBAA_LENGTH -> {
                val rgb = cleanHex.take(HEX_RRGGBB_LENGTH)
                val a = cleanHex.takeLast(2)
                "$a$rgb"
            }
            else -> null
        }
    }

    /**
     * Parse a hex color string to Compose Color.
     *
     * @param hexColor Hex color string (e.g., "#FF5722", "FF5722", "#F52", "#FF5722FF")
     * @param defaultColor Default color to return if parsing fails
     * @return Parsed Color or defaultColor if invalid
     */
    fun parseColor(hexColor: String, defaultColor: Color = Color.Black): Color {
        return try {
            // A bad format returns the default without logging; only exceptions thrown by
            // parseColor are logged.
            val normalized = normalizeToAARRGGBB(hexColor) ?: return defaultColor
            Color(AndroidColor.parseColor("#$normalized"))
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Failed to parse color '$hexColor': ${e.message}", e)
            defaultColor
        }
    }

    /**
     * Parse a hex color string to Android Color int.
     *
     * @param hexColor Hex color string (e.g., "#FF5722", "FF5722", "#F52", "#FF5722FF")
     * @param defaultColor Default color to return if parsing fails
     * @return Parsed color int or defaultColor if invalid
     */
    fun parseColorToInt(hexColor: String, defaultColor: Int = AndroidColor.BLACK): Int {
        return try {
            val normalized = normalizeToAARRGGBB(hexColor) ?: return defaultColor
            AndroidColor.parseColor("#$normalized")
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Failed to parse color to int '$hexColor': ${e.message}", e)
            defaultColor
        }
    }
}
