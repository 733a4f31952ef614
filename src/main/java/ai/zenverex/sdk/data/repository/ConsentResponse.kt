package ai.zenverex.sdk.data.repository

import ai.zenverex.sdk.data.remote.dto.KnownUserConsentRecord
import androidx.compose.runtime.internal.StabilityInferred

/**
 * Known-user consent records together with the Zenverex user id.
 */
@StabilityInferred(parameters = 0)
data class ConsentResponse(
    val zenverexUserId: String?,
    val consents: List<KnownUserConsentRecord>,
)
