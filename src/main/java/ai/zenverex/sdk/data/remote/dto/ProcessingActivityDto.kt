/*
 * Holds one processing activity record, with tenant, app, locale, activity identity, purpose text,
 * two flags and a version string; no field is nullable.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi codegen builds this class's adapter, so parsing fails unless
 * every listed key is present and non-null.
 */
@JsonClass(generateAdapter = true)
data class ProcessingActivityDto(
    @Json(name = "tenant") val tenant: String,
    @Json(name = "appId") val appId: String,
    @Json(name = "appVersion") val appVersion: String,
    @Json(name = "packageName") val packageName: String,
    @Json(name = "localeName") val localeName: String,
    @Json(name = "paId") val paId: String,
    @Json(name = "paName") val paName: String,
    @Json(name = "purposeOfProcessing") val purposeOfProcessing: String,
    @Json(name = "alwaysActive") val alwaysActive: Boolean,
    @Json(name = "visible") val visible: Boolean,
    @Json(name = "version") val version: String,
)
