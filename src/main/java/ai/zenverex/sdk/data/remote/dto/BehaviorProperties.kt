/*
 * Holds behavior settings decoded from JSON, each property read from the key named in its @Json
 * annotation, and generateAdapter makes Moshi use a generated adapter. consentExpiry and
 * remoteDiagnosticMode are the only nullable properties.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BehaviorProperties(
    @Json(name = "anonymizeIp") val anonymizeIp: Boolean,
    @Json(name = "consentModel") val consentModel: String,
    @Json(name = "consentStorage") val consentStorage: Boolean,
    @Json(name = "onUserCloseBanner") val onUserCloseBanner: String,
    @Json(name = "showBanner") val showBanner: Boolean,
    @Json(name = "showDeviceTypeOnly") val showDeviceTypeOnly: Boolean,
    @Json(name = "consentExpiry") val consentExpiry: Int?,
    @Json(name = "mobileTrackingIntegrationSwitch") val mobileTrackingIntegrationSwitch: Boolean,
    @Json(name = "mobileTrackingProcessingActivities") val mobileTrackingProcessingActivities: List<MobileTrackingProcessingActivities>,
    @Json(name = "remoteDiagnosticMode") val remoteDiagnosticMode: String? = null,
)
