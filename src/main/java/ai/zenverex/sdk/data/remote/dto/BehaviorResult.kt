/*
 * Holds one behavior entry read from JSON: a nested properties object, a location list and seven
 * required string fields, each under the key of its own name.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * No field is nullable, so parsing fails on any absent or null key.
 */
@JsonClass(generateAdapter = true)
data class BehaviorResult(
    @Json(name = "behaviors")
    val behaviors: BehaviorProperties,
    @Json(name = "locations")
    val locations: List<BehaviorLocation>,
    @Json(name = "regionName")
    val regionName: String,
    @Json(name = "tenant")
    val tenant: String,
    @Json(name = "packageName")
    val packageName: String,
    @Json(name = "version")
    val version: String,
    @Json(name = "appId")
    val appId: String,
    @Json(name = "appVersion")
    val appVersion: String,
    @Json(name = "behaviorId")
    val behaviorId: String,
)
