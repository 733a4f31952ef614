/*
 * Holds a list of known-user consent records and a total count read from JSON.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KnownUserConsentResponse(
    @Json(name = "results") val results: List<KnownUserConsentRecord>,
    @Json(name = "total") val total: Int,
)
