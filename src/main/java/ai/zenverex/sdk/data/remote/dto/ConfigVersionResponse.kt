/*
 * Carries one required string stored under the JSON key "version".
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigVersionResponse(
    @Json(name = "version") val version: String,
)
