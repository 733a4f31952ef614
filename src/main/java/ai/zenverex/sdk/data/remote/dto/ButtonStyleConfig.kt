/*
 * Holds five button style values as required non-null strings, each read from and written to a
 * JSON key of the same name.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ButtonStyleConfig(
    @Json(name = "bgColor") val bgColor: String,
    @Json(name = "borderColor") val borderColor: String,
    @Json(name = "borderRadius") val borderRadius: String,
    @Json(name = "borderWidth") val borderWidth: String,
    @Json(name = "textColor") val textColor: String,
)
