/*
 * Declares a consent record that Moshi reads and writes through a generated adapter. The @Json
 * names match the JSON keys one to one, and updatedAt is the only field that may be null.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Because the generated adapter honours defaults, acceptedAll and rejectedAll become false when
 * their keys are absent.
 */
@JsonClass(generateAdapter = true)
data class KnownUserConsentRecord(
    @param:Json(name = "createdAt") val createdAt: String,
    @param:Json(name = "updatedAt") val updatedAt: String?,
    @param:Json(name = "consentRecordedTimestamp") val consentRecordedTimestamp: Long,
    @param:Json(name = "packageName") val packageName: String,
    @param:Json(name = "deviceId") val deviceId: String,
    @param:Json(name = "userId") val userId: String,
    @param:Json(name = "processingActivities") val processingActivities: List<ProcessingActivityConsentDto>,
    @param:Json(name = "agentVersion") val agentVersion: String,
    @param:Json(name = "acceptedAll") val acceptedAll: Boolean = false,
    @param:Json(name = "rejectedAll") val rejectedAll: Boolean = false,
)
