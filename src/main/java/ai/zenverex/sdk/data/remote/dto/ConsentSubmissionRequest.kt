/*
 * Defines the JSON body sent when consent is submitted, and builds it from a stored ConsentRecord.
 * Moshi serializes it through a generated adapter, and each JSON key matches its property name.
 * The companion factory copies the record's fields one by one and rebuilds the location and
 * processing activities as their DTO types. Only newConsent and anonymizeIp come from the caller
 * instead of the record.
 */
package ai.zenverex.sdk.data.remote.dto

import ai.zenverex.sdk.data.local.entity.ConsentRecord
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The two user ids are the only nullable fields. Platform is the only field with a default, and
 * the factory never sets it, so requests built from a record always carry "android".
 */
@JsonClass(generateAdapter = true)
data class ConsentSubmissionRequest(
    @Json(name = "consentRecordedTimestamp") val consentRecordedTimestamp: Long,
    @Json(name = "tenant") val tenant: String,
    @Json(name = "regionName") val regionName: String,
    @Json(name = "userLocation") val userLocation: UserLocationDto,
    @Json(name = "packageName") val packageName: String,
    @Json(name = "processingActivities") val processingActivities: List<ProcessingActivityConsentDto>,
    @Json(name = "acceptedAll") val acceptedAll: Boolean,
    @Json(name = "rejectedAll") val rejectedAll: Boolean,
    @Json(name = "newConsent") val newConsent: Boolean,
    @Json(name = "deviceName") val deviceName: String,
    @Json(name = "anonymizeIp") val anonymizeIp: Boolean,
    @Json(name = "appId") val appId: String,
    @Json(name = "appVersion") val appVersion: String,
    @Json(name = "userAgent") val userAgent: String,
    @Json(name = "deviceId") val deviceId: String,
    @Json(name = "userId") val userId: String?,
    @Json(name = "externalUserId") val externalUserId: String?,
    @Json(name = "agentVersion") val agentVersion: String,
    @Json(name = "platform") val platform: String = "android",
    @Json(name = "isMobileTrackerEnabled") val isMobileTrackerEnabled: Boolean,
) {
    companion object {
        // Builds the request body from a locally stored consent record.
        fun fromConsentRecord(
            consentRecord: ConsentRecord,
            newConsent: Boolean,
            anonymizeIp: Boolean,
        ): ConsentSubmissionRequest {
            // UserLocationDto is built from positional arguments in the order state, country,
            // region, so reordering its constructor parameters would silently swap these values.
            return ConsentSubmissionRequest(
                consentRecordedTimestamp = consentRecord.consentRecordedTimestamp,
                tenant = consentRecord.tenant,
                regionName = consentRecord.regionName,
                userLocation = UserLocationDto(
                    consentRecord.userLocation.state,
                    consentRecord.userLocation.country,
                    consentRecord.userLocation.region
                ),
                packageName = consentRecord.packageName,
                processingActivities = consentRecord.processingActivities.map {
                    // Each activity keeps only its id and enabled flag. The map keeps the record's
                    // order and size, so an empty list becomes an empty JSON array.
                    ProcessingActivityConsentDto(
                        processingActivityId = it.processingActivityId,
                        isEnabled = it.isEnabled
                    )
                },
                acceptedAll = consentRecord.acceptedAll,
                rejectedAll = consentRecord.rejectedAll,
                newConsent = newConsent,
                deviceName = consentRecord.deviceName,
                anonymizeIp = anonymizeIp,
                appId = consentRecord.appId,
                appVersion = consentRecord.appVersion,
                userAgent = consentRecord.userAgent,
                deviceId = consentRecord.deviceId,
                userId = consentRecord.userId,
                externalUserId = consentRecord.externalUserId,
                agentVersion = consentRecord.agentVersion,
                isMobileTrackerEnabled = consentRecord.isMobileTrackerEnabled,
            )
        }
    }
}
