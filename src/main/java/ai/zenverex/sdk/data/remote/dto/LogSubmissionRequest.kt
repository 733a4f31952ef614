/*
 * Describes one log entry as JSON, one key per property with the same name; a batch wraps a list
 * of these.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi codegen builds the adapter: non-null properties such as message or operation must be
 * present and non-null when read, while nullable ones read as null when absent.
 */
@JsonClass(generateAdapter = true)
data class LogSubmissionRequest(
  @Json(name = "message") val message: String,
  @Json(name = "recordedTimestamp") val recordedTimestamp: Long,
  @Json(name = "metadata") val metadata: Map<String, String>?,
  @Json(name = "logLevel") val logLevel: String,
  @Json(name = "component") val component: String,
  @Json(name = "sdkVersion") val sdkVersion: String,
  @Json(name = "userId") val userId: String?,
  @Json(name = "userAgent") val userAgent: String?,
  @Json(name = "appId") val appId: String?,
  @Json(name = "appVersion") val appVersion: String?,
  @Json(name = "deviceId") val deviceId: String?,
  @Json(name = "tenant") val tenant: String?,
  @Json(name = "configVersion") val configVersion: String?,
  @Json(name = "regionName") val regionName: String?,
  @Json(name = "operation") val operation: String
)
