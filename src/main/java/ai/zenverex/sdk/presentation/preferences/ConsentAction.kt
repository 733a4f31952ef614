package ai.zenverex.sdk.presentation.preferences

/**
 * Enum representing the user's consent action in the consent banner.
 */
enum class ConsentAction {
    SAVE,
    ACCEPT_ALL,
    REJECT_ALL,
}
