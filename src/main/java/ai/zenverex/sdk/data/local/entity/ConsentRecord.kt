package ai.zenverex.sdk.data.local.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Consent Record entity
 * Contains complete consent tracking information including user location,
 * processing activities, and device metadata
 */
@JsonClass(generateAdapter = true)
data class ConsentRecord(
    @Json(name = "consentRecordedTimestamp")
    val consentRecordedTimestamp: Long,
    
    @Json(name = "tenant")
    val tenant: String,
    
    @Json(name = "regionName")
    val regionName: String,
    
    @Json(name = "userLocation")
    val userLocation: UserLocation,
    
    @Json(name = "packageName")
    val packageName: String,
    
    @Json(name = "processingActivities")
    val processingActivities: List<ProcessingActivityConsent>,
    
    @Json(name = "acceptedAll")
    val acceptedAll: Boolean,
    
    @Json(name = "rejectedAll")
    val rejectedAll: Boolean,
    
    @Json(name = "deviceName")
    val deviceName: String = "Android",
    
    @Json(name = "appId")
    val appId: String,
    
    @Json(name = "appVersion")
    val appVersion: String,
    
    @Json(name = "userAgent")
    val userAgent: String,
    
    @Json(name = "deviceId")
    val deviceId: String,
    
    @Json(name = "userId")
    val userId: String? = null,
    
    @Json(name = "externalUserId")
    val externalUserId: String? = null,
    
    @Json(name = "agentVersion")
    val agentVersion: String,
    
    @Json(name = "isMobileTrackerEnabled")
    val isMobileTrackerEnabled: Boolean = true
)
