/*
 * Wraps one TrackingTechnologyDto under the required JSON key trackingTechnology.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackingTechnologyElement(
    @Json(name = "trackingTechnology") val trackingTechnology: TrackingTechnologyDto
)
