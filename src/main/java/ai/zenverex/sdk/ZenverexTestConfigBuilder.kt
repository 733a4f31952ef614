package ai.zenverex.sdk

/**
 * Builder for test configuration.
 * 
 * **NEVER use this in production builds!**
 * 
 * Example:
 * ```kotlin
 * // In debug builds, use test configuration
 * val config = if (BuildConfig.DEBUG) {
 *     ZenverexTestConfigBuilder("app-...", "1.0.0")
 *         .testApiBaseUrl(BuildConfig.TEST_API_BASE_URL)
 *         .testToken(BuildConfig.TEST_TOKEN)
 *         .build()
 * } else {
 *     ZenverexInitConfig(
 *         appID = "app-...",
 *         appVersion = BuildConfig.VERSION_NAME
 *     )
 * }
 * 
 * Zenverex.initialize(this, config) { error -> ... }
 * ```
 */
class ZenverexTestConfigBuilder(
    private val appID: String,
    private val appVersion: String,
) {
    private var testApiBaseUrl: String? = null
    private var testToken: String? = null
    private var logLevel: LogLevel = LogLevel.INFO
    private var fontConfig: ZenverexFontConfig? = null
    private var externalUserId: String? = null
    
    /**
     * Each setter overwrites any earlier value and returns this for chaining, so the last call
     * wins.
     */
    fun testApiBaseUrl(url: String): ZenverexTestConfigBuilder {
        this.testApiBaseUrl = url
        return this
    }
    
    fun testToken(token: String): ZenverexTestConfigBuilder {
        this.testToken = token
        return this
    }
    
    fun logLevel(level: LogLevel): ZenverexTestConfigBuilder {
        this.logLevel = level
        return this
    }
    
    fun fontConfig(config: ZenverexFontConfig): ZenverexTestConfigBuilder {
        this.fontConfig = config
        return this
    }
    
    fun externalUserId(userId: String): ZenverexTestConfigBuilder {
        this.externalUserId = userId
        return this
    }
    
    /**
     * appID and appVersion are checked only by the ZenverexInitConfig constructor, so a bad ID
     * surfaces here rather than when the builder is created.
     */
    fun build(): ZenverexInitConfig {
        // Both test fields must be set before building; without them this throws
        // IllegalArgumentException instead of producing a config without test settings.
        require(testApiBaseUrl != null) { "testApiBaseUrl is required for test configuration" }
        require(testToken != null) { "testToken is required for test configuration" }
        
        // bannerMaxHeightPercentage has no setter here, so configs built this way always leave it
        // null.
        return ZenverexInitConfig(
            appID = appID,
            appVersion = appVersion,
            logLevel = logLevel,
            fontConfig = fontConfig,
            externalUserId = externalUserId,
            testApiBaseUrl = testApiBaseUrl,
            testToken = testToken,
        )
    }
}
