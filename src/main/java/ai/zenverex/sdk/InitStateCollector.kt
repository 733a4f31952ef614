package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.domain.model.ZenverexError
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects init states and forwards each one to the owner's terminal state handling.
 */
internal class InitStateCollector(
    private val owner: ZenverexCmpImpl,
    private val onSuccess: (ConsentState) -> Unit,
    private val onFailure: (ZenverexError) -> Unit
) : FlowCollector<InitState> {
    override suspend fun emit(state: InitState) {
        // No filtering here: every emitted state, terminal or not, is passed to
        // handleTerminalState with both callbacks.
        owner.handleTerminalState(state, onSuccess, onFailure)
    }
}
