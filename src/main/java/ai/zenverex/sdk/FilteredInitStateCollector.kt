package ai.zenverex.sdk

import kotlinx.coroutines.flow.FlowCollector

/**
 * Internal collector adapter that filters InitState emissions.
 */
internal class FilteredInitStateCollector(
    private val downstream: FlowCollector<InitState>
) : FlowCollector<InitState> {
    /**
     * Non-terminal states are dropped, so the downstream collector receives nothing while upstream
     * emits only those.
     */
    override suspend fun emit(value: InitState) {
        // Only Initialized and Failed pass through; every other state is skipped
        if (value is InitState.Initialized || value is InitState.Failed) {
            downstream.emit(value)
        }
    }
}
