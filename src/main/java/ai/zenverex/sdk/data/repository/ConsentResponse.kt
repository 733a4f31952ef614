package ai.zenverex.sdk.data.repository

import ai.zenverex.sdk.data.remote.dto.KnownUserConsentRecord

/**
 * Known-user consent records together with the Zenverex user id.
 */
data class ConsentResponse(
    val zenverexUserId: String?,
    val consents: List<KnownUserConsentRecord>,
)
