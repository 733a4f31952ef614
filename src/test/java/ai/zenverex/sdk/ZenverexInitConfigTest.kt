/*
 * Checks the argument rules of ZenverexInitConfig and ZenverexTestConfigBuilder by building
 * configs directly and expecting IllegalArgumentException for each rejected input.
 */
package ai.zenverex.sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ZenverexInitConfigTest {

    @Test
    fun appIdAndVersionRules() {
        assertEquals("app-0a1b-2c", ZenverexInitConfig("app-0a1b-2c", "1.0").appID)
        // Each id breaks one thing the accepted id above keeps: uppercase hex, an empty tail, no
        // app- prefix, and non-hex letters.
        listOf("app-0A1B", "app-", "0a1b", "app-xyz").forEach { bad ->
            assertThrows(IllegalArgumentException::class.java) { ZenverexInitConfig(bad, "1.0") }
        }
        assertThrows(IllegalArgumentException::class.java) { ZenverexInitConfig("app-0a1b", "  ") }
    }

    @Test
    fun testConfigNeedsBothTestFields() {
        // A test base URL without a token, or a token without a URL, fails at build().
        assertThrows(IllegalArgumentException::class.java) {
            ZenverexTestConfigBuilder("app-0a1b", "1.0").testApiBaseUrl("https://localhost/").build()
        }
        assertThrows(IllegalArgumentException::class.java) {
            ZenverexTestConfigBuilder("app-0a1b", "1.0").testToken("t").build()
        }
        val config = ZenverexTestConfigBuilder("app-0a1b", "1.0")
            .testApiBaseUrl("https://localhost/").testToken("t").logLevel(LogLevel.DEBUG).build()
        assertEquals("t", config.testToken)
        assertEquals(LogLevel.DEBUG, config.logLevel)
    }
}
