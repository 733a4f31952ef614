/*
 * Holds a processing activity id and its enabled flag, mapped to the JSON keys
 * processingActivityId and isEnabled.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class ProcessingActivityConsentDto(
    @Json(name = "processingActivityId") val processingActivityId: String,
    @Json(name = "isEnabled") val isEnabled: Boolean,
)
