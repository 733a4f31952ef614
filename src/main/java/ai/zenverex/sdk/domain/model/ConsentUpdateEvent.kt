/*
 * Parcelable pairing of a consent snapshot with the source that updated it.
 */
package ai.zenverex.sdk.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConsentUpdateEvent(
    val consentState: ConsentState,
    val source: ConsentUpdateSource
) : Parcelable
