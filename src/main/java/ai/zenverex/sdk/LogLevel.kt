package ai.zenverex.sdk

/**
 * Minimum level of the SDK's own Logcat output ([ZenverexInitConfig.logLevel]).
 * Declaration order is severity order: a message is written when its level is at or above the set one.
 */
enum class LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
