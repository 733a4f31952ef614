/*
 * Five log record severity levels, declared from DEBUG through CRITICAL.
 */
package ai.zenverex.sdk.data.local.entity

enum class LogRecordLogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    CRITICAL
}
