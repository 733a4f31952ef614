package ai.zenverex.sdk.domain.model

/**
 * Category on each ZenverexError; ZenverexError.from defaults to UNKNOWN_ERROR.
 */
enum class ErrorCode {
    NETWORK_ERROR,
    CONFIGURATION_ERROR,
    DATABASE_ERROR,
    INITIALIZATION_ERROR,
    UI_ERROR,
    UNKNOWN_ERROR
}
