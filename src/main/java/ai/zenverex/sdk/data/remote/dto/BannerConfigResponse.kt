/*
 * Wraps the list of UI configs found under the results key.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BannerConfigResponse(
    @param:Json(name = "results") val results: List<UIConfig>
)
