package ai.zenverex.sdk.manager

import ai.zenverex.sdk.domain.model.ConsentState

/**
 * Result of consent state operations indicating whether consent has expired and what
 * consent choices were in effect before expiry.
 */
data class ConsentStateResult(
    val consentState: ConsentState,
    val wasExpired: Boolean = false,
    val beforeExpiryConsents: Map<String, Boolean>? = null,
    val hasExplicitConsent: Boolean = false
) {
    /**
     * The state handed to the app. ConsentState carries no timestamp of its own in this version,
     * so it is returned as computed.
     */
    fun getConsentStateWithModifiedTimestamp(): ConsentState = consentState
}
