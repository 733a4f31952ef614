package ai.zenverex.sdk

/**
 * Configuration for initializing the Zenverex SDK.
 *
 * Simple Example:
 * ```kotlin
 * val config = ZenverexInitConfig(
 *     appID = "app-...",
 *     appVersion = "1.0.0",
 *     logLevel = LogLevel.INFO
 * )
 *
 * Zenverex.initialize(this, config) { error ->
 *     Log.e("Zenverex", "Init failed: ${error.message}")
 * }
 * ```
 *
 * Complex Example with font:
 * ```kotlin
 * val config = ZenverexInitConfig(
 *     appID = "app-...",
 *     appVersion = "1.0.0",
 *     fontConfig = ZenverexFontConfig.FromResource(R.font.my_font)
 * )
 * ```
 *
 * Test Example (use ZenverexTestConfigBuilder instead):
 * ```kotlin
 * val config = ZenverexTestConfigBuilder("app-...", "1.0.0")
 *     .testApiBaseUrl("http://10.0.2.2:3000/sdk")
 *     .testToken("test-token")
 *     .fontConfig(ZenverexFontConfig.FromCompose(fontFamily))
 *     .build()
 * ```
 *
 * @param appID Application ID (required, must match app-{uuid})
 * @param appVersion Application version string (required, non-blank)
 * @param logLevel Minimum log level to output (default: INFO)
 * @param fontConfig Optional custom font (default: system default)
 * @param externalUserId Externally set user ID
 * @param bannerMaxHeightPercentage Optional maximum banner height percentage
 * @param testApiBaseUrl INTERNAL USE ONLY. Use ZenverexTestConfigBuilder for testing.
 * @param testToken INTERNAL USE ONLY. Use ZenverexTestConfigBuilder for testing.
 */
data class ZenverexInitConfig(
    val appID: String,
    val appVersion: String,
    val logLevel: LogLevel = LogLevel.INFO,
    val fontConfig: ZenverexFontConfig? = null,
    val externalUserId: String? = null,
    val bannerMaxHeightPercentage: Float? = null,
    // Internal test configuration - use ZenverexTestConfigBuilder instead
    internal val testApiBaseUrl: String? = null,
    internal val testToken: String? = null,
) {
    /**
     * Runs on every construction, including copy() and ZenverexTestConfigBuilder.build(), so
     * invalid values throw IllegalArgumentException there.
     */
    init {
        // Accepts only lowercase hex digits and hyphens after the "app-" prefix. Uppercase UUIDs
        // and a bare "app-" fail, but grouping is not checked, so "app-abc" passes.
        require(appID.matches(Regex("^app-[a-f0-9-]+\$"))) { "appID must match format: app-{uuid}" }
        // Whitespace-only versions are rejected; no other format is enforced.
        require(appVersion.isNotBlank()) { "appVersion cannot be blank" }
    }
}
