/*
 * A location made of a required continent and country, with an optional region.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationResponse(
    @Json(name = "continent") val continent: String,
    @Json(name = "country") val country: String,
    @Json(name = "region") val region: String?
)
