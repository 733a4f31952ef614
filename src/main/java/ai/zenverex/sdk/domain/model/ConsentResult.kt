package ai.zenverex.sdk.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Simplified consent result returned when consent interaction is complete.
 */
@Parcelize
data class ConsentResult(
    val consentState: ConsentState,
    val isConsentChanged: Boolean
) : Parcelable
