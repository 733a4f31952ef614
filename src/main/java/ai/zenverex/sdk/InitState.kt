/*
 * Models the SDK's initialization phase as a sealed type, so that a when over it has to handle not
 * started, in progress, success with its data, and failure with its error.
 */
package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.manager.InitializationData

/**
 * SDK initialization state: NotInitialized -> Initializing -> Initialized or Failed.
 */
internal sealed class InitState {
    data object NotInitialized : InitState()
    data object Initializing : InitState()
    data class Initialized(val data: InitializationData) : InitState()
    data class Failed(val error: ZenverexError) : InitState()
}
