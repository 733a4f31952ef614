package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Style configuration for the consent banner UI.
 */
@JsonClass(generateAdapter = true)
data class BannerStyleConfig(
    @param:Json(name = "backgroundColor")
    val backgroundColor: String,
    @param:Json(name = "preferenceCenterButton")
    val preferenceCenterButton: ButtonStyleConfig,
    @param:Json(name = "primaryButton")
    val primaryButton: ButtonStyleConfig,
    @param:Json(name = "showAcceptAllBtn")
    val showAcceptAllBtn: Boolean,
    @param:Json(name = "showCloseBtn")
    val showCloseBtn: Boolean,
    @param:Json(name = "showPreferenceCenterBtn")
    val showPreferenceCenterBtn: Boolean,
    @param:Json(name = "showRejectAllBtn")
    val showRejectAllBtn: Boolean,
    @param:Json(name = "textColor")
    val textColor: String
)
