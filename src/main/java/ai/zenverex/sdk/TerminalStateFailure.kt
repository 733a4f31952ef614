package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ZenverexError

/**
 * Passes the error of a failed initialization to the failure callback.
 */
internal class TerminalStateFailure(
    private val onFailure: (ZenverexError) -> Unit,
    private val state: InitState
) {
    operator fun invoke() {
        // Precondition: state must be InitState.Failed, or this cast throws ClassCastException.
        onFailure.invoke((state as InitState.Failed).error)
    }
}
