/*
 * Carries the font family name read from a JSON config object through Moshi.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GlobalConfig(
    @Json(name = "fontFamily") val fontFamily: String
)
