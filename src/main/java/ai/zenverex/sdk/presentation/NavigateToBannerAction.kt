/*
 * Wraps the fragment's navigateToBanner as a no-argument callback that runs synchronously.
 */
package ai.zenverex.sdk.presentation

internal fun navigateToBannerAction(fragment: ConsentDialogFragment): () -> Unit = { fragment.navigateToBanner() }
