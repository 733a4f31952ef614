/*
 * Checks ColorParser's hex parsing to ARGB for the accepted forms, and that malformed strings
 * return the caller's default.
 */
package ai.zenverex.sdk.util

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorParserTest {

    @Test
    fun parsesShortLongAndAlphaLastForms() {
        // The three-digit form doubles each digit, so F52 becomes FF5522 with opaque FF alpha.
        assertEquals(0xFFFF5522.toInt(), ColorParser.parseColorToInt("#F52"))
        assertEquals(0xFFFF5722.toInt(), ColorParser.parseColorToInt("FF5722"))
        // RRGGBBAA: alpha moves to the front
        assertEquals(0x80FF5722.toInt(), ColorParser.parseColorToInt("#FF572280"))
        assertEquals(Color(0xFFFF5722), ColorParser.parseColor(" #ff5722 "))
    }

    @Test
    fun invalidInputGivesTheDefault() {
        // Empty, a bare #, four digits, non-hex digits and ten digits all fall back.
        listOf("", "#", "#FF57", "#GG5722", "#FF5722FF00").forEach {
            assertEquals(7, ColorParser.parseColorToInt(it, 7))
            assertEquals(Color.Red, ColorParser.parseColor(it, Color.Red))
        }
    }
}
