/*
 * Holds the preference center's style settings for light and dark mode, both required in the JSON.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreferenceCenterConfig(
    @Json(name = "lightMode")
    val lightMode: PreferenceCenterStyleConfig,
    @Json(name = "darkMode")
    val darkMode: PreferenceCenterStyleConfig,
)
