package ai.zenverex.sdk

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that filters InitState emissions to only emit terminal states
 * (Initialized and Failed).
 */
internal class FilteredInitStateFlow(
    private val upstream: Flow<InitState>
) : Flow<InitState> {
    override suspend fun collect(collector: FlowCollector<InitState>) {
        // Every collect call collects upstream again through a new filter wrapping this collector.
        upstream.collect(FilteredInitStateCollector(collector))
    }
}
