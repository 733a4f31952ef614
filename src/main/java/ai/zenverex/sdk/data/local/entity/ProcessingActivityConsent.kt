/*
 * Moshi-serializable flag recording whether one processing activity, identified by its id, is
 * enabled.
 */
package ai.zenverex.sdk.data.local.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProcessingActivityConsent(
    @Json(name = "processingActivityId") val processingActivityId: String,
    @Json(name = "isEnabled") val isEnabled: Boolean
)
