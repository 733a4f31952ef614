package ai.zenverex.sdk.data.repository

import ai.zenverex.sdk.data.local.entity.ConsentRecord

/**
 * Result of checking explicit consent (per-purpose) state.
 */
sealed class ExplicitConsentResult {
    /** Consent record found */
    data class Found(val consent: ConsentRecord) : ExplicitConsentResult()

    /** No consent record exists for this purpose */
    data object NotFound : ExplicitConsentResult()

    /** Consent existed but expired */
    data class Expired(val expiredConsent: ConsentRecord) : ExplicitConsentResult()
}
