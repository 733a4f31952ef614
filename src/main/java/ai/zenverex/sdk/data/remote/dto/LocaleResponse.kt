/*
 * Holds the list of locale entries parsed from a JSON "results" array.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocaleResponse(
    @Json(name = "results") val results: List<LocaleResult>
)
