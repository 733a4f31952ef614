/*
 * Parcelable consent snapshot: an explicit-consent flag plus tracker and processing-activity maps,
 * both empty when omitted.
 */
package ai.zenverex.sdk.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConsentState(
    val explicitConsentAvailable: Boolean,
    val trackerConsents: Map<String, ZenverexTrackerConsent> = emptyMap(),
    val processingActivityConsents: Map<String, Boolean> = emptyMap()
) : Parcelable
