package ai.zenverex.sdk.manager

import ai.zenverex.sdk.data.local.entity.ConsentRecord

/**
 * State container for explicit consent check results.
 */
internal data class ExplicitConsentState(
    val latestConsent: ConsentRecord?,
    val wasExpired: Boolean,
    val expiredConsent: ConsentRecord?,
    val hasExplicitConsent: Boolean
)
