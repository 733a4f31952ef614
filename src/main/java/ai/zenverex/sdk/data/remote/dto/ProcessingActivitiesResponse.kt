package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * {"results": [ProcessingActivityDto, ...]}
 */
@JsonClass(generateAdapter = true)
public data class ProcessingActivitiesResponse(
    @Json(name = "results") val results: List<ProcessingActivityDto>,
)
