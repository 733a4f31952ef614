/*
 * Holds the list that JSON carries under the "results" key.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackingTechnologiesResponse(
    @Json(name = "results") val results: List<TrackingTechnologyResult>,
)
