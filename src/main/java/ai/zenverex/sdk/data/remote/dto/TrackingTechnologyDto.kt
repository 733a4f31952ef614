/*
 * Holds one tracking technology record for Moshi to map to and from JSON. Each property has a JSON
 * key of the same name, and only vendor may be null or absent.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi finds the adapter for this class by the name TrackingTechnologyDtoJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class TrackingTechnologyDto(
    @Json(name = "sdkId") val sdkId: String,
    @Json(name = "vendor") val vendor: String?,
    @Json(name = "consentProcessingActivities") val consentProcessingActivities: List<String>,
    @Json(name = "dateFound") val dateFound: Long,
    @Json(name = "description") val description: String,
    @Json(name = "networkDomains") val networkDomains: List<String>,
    @Json(name = "codeSignatures") val codeSignatures: List<String>,
    @Json(name = "name") val name: String,
    @Json(name = "status") val status: String,
    @Json(name = "trackingMechanism") val trackingMechanism: String
)
