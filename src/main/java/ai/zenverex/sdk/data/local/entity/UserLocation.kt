/*
 * Holds a user's state, country and region under JSON keys of the same names, with state
 * defaulting to "unknown".
 */
package ai.zenverex.sdk.data.local.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserLocation(
    @Json(name = "state") val state: String = "unknown",
    @Json(name = "country") val country: String,
    @Json(name = "region") val region: String
)
