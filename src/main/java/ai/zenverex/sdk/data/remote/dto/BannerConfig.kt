/*
 * Holds the two banner style sets, one for light mode and one for dark mode.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BannerConfig(
    @param:Json(name = "lightMode") val lightMode: BannerStyleConfig,
    @param:Json(name = "darkMode") val darkMode: BannerStyleConfig
)
