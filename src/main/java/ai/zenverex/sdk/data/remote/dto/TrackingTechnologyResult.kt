/*
 * Holds the tracking-technology response: its element list plus tenant, app and version strings,
 * all non-null and read from JSON keys of the same names.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Suppress("unused")
data class TrackingTechnologyResult(
    @Json(name="elements") val elements: List<TrackingTechnologyElement>,
    @Json(name="tenant") val tenant: String,
    @Json(name="appId") val appId: String,
    @Json(name="appVersion") val appVersion: String,
    @Json(name="packageName") val packageName: String,
    @Json(name="version") val version: String
)
