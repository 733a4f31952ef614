package ai.zenverex.sdk.data.repository

import ai.zenverex.sdk.data.local.entity.ConsentRecord
import androidx.compose.runtime.internal.StabilityInferred

/**
 * Result of checking explicit consent (per-purpose) state.
 */
@StabilityInferred(parameters = 1)
sealed class ExplicitConsentResult {
    /** Consent record found */
    @StabilityInferred(parameters = 0)
    data class Found(val consent: ConsentRecord) : ExplicitConsentResult()

    /** No consent record exists for this purpose */
    @StabilityInferred(parameters = 1)
    data object NotFound : ExplicitConsentResult()

    /** Consent existed but expired */
    @StabilityInferred(parameters = 0)
    data class Expired(val expiredConsent: ConsentRecord) : ExplicitConsentResult()
}
