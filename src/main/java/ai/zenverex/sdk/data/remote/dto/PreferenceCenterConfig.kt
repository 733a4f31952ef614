package ai.zenverex.sdk.data.remote.dto

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Both modes are required. A missing or null style fails the whole parse.
 */
@StabilityInferred(parameters = 1)
@JsonClass(generateAdapter = true)
data class PreferenceCenterConfig(
    @Json(name = "lightMode")
    val lightMode: PreferenceCenterStyleConfig,
    @Json(name = "darkMode")
    val darkMode: PreferenceCenterStyleConfig,
)
