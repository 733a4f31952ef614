/*
 * Reports a failed app-start login through two loggers: SdkLogger at error level and the manager's
 * logManager, which also records the "syncOnAppStart" label.
 */
package ai.zenverex.sdk.manager

import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.util.LogManager
import ai.zenverex.sdk.util.SdkLogger

/**
 * Callback invoked when login fails.
 */
internal class SyncOnAppStartError(private val manager: AuthenticationManager) {
    operator fun invoke(error: ZenverexError) {
        SdkLogger.e(
            TAG,
            "Error during app start login: $error"
        )

        manager.logManager.error(
            TAG,
            "Error during app start login: $error",
            "syncOnAppStart"
        )
    }

    companion object {
        /**
         * Uses the AuthenticationManager tag, not this class's name.
         */
        private const val TAG = "AuthenticationManager"
    }
}
