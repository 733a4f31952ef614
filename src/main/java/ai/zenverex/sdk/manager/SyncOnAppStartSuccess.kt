/*
 * A stateless singleton that writes one debug message when the app-start login succeeds, whatever
 * consent state it is given.
 */
package ai.zenverex.sdk.manager

import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.util.SdkLogger

/**
 * Callback invoked when login succeeds.
 */
internal object SyncOnAppStartSuccess {
    operator fun invoke(
        state: ConsentState,
        isChanged: Boolean
    ) {
        SdkLogger.d(
            TAG,
            "syncOnAppStart: onLogin successful during app start"
        )
    }

    private const val TAG = "AuthenticationManager"
}
