/*
 * Request body that sends a list of log submissions under the JSON key "logs".
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogBatchSubmissionRequest(
    @Json(name = "logs") val logs: List<LogSubmissionRequest>
)
