package ai.zenverex.sdk.domain.model

/**
 * Zenverex error carrying an [ErrorCode] together with its message and cause.
 */
class ZenverexError(
    val code: ErrorCode,
    override val message: String,
    override val cause: Throwable? = null
) : Exception(message, cause) {
    
    override fun toString(): String {
        return "ZenverexError(code=$code, message='$message', cause=$cause)"
    }
    
    companion object {
        /**
         * Create ZenverexError from generic exception; a ZenverexError is returned as is
         */
        fun from(exception: Exception, code: ErrorCode = ErrorCode.UNKNOWN_ERROR): ZenverexError {
            // An existing ZenverexError comes back unchanged with its own code, ignoring the
            // argument; other exceptions are wrapped, with a fallback message when theirs is null.
            return when (exception) {
                is ZenverexError -> exception
                else -> ZenverexError(code, exception.message ?: "Unknown error", exception)
            }
        }
    }
}
