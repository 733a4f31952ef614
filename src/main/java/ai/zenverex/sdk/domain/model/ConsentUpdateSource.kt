/*
 * Names the five sources that can trigger a consent update.
 */
package ai.zenverex.sdk.domain.model

enum class ConsentUpdateSource {
    SDK_INITIALIZATION,
    BANNER_ACTION,
    PREFERENCE_CENTER_ACTION,
    ON_LOGIN,
    CONSENT_EXPIRY_ON_ACCESS
}
