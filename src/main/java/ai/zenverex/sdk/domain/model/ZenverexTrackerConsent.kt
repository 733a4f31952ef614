/*
 * Parcelable consent decision for one tracker, listing its processing activities as strings.
 */
package ai.zenverex.sdk.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ZenverexTrackerConsent(
    val trackerId: String,
    val trackerName: String,
    val consented: Boolean,
    val processingActivities: List<String>
) : Parcelable
