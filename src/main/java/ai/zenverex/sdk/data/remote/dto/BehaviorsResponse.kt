/*
 * Wraps the JSON "results" array as a list of BehaviorResult entries.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BehaviorsResponse(
    @Json(name = "results")
    val results: List<BehaviorResult>,
)
