package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Represents mobile tracking processing activities configuration
 */
@JsonClass(generateAdapter = true)
data class MobileTrackingProcessingActivities(
    @Json(name = "id")
    val id: String,
    @Json(name = "honorMobileTracking")
    val honorMobileTracking: Boolean
)
