package ai.zenverex.sdk.presentation

/**
 * Singleton action that does nothing.
 */
internal object ConsentNoOpActionB : () -> Unit {
    /**
     * Empty body: calling this has no effect, holds no state and never throws.
     */
    override fun invoke() {}
}
