package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Response from log submission endpoint
 */
@JsonClass(generateAdapter = true)
data class LogSubmissionResponse(
    @Json(name = "status")
    val status: String,
    @Json(name = "message")
    val message: String? = null
)
