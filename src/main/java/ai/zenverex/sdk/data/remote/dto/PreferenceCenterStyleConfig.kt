package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Preference Center Style Configuration DTO
 */
@JsonClass(generateAdapter = true)
data class PreferenceCenterStyleConfig(
    @Json(name = "backgroundColor") val backgroundColor: String,
    @Json(name = "preferenceCenterType") val preferenceCenterType: String?,
    @Json(name = "primaryButton") val primaryButton: ButtonStyleConfig,
    @Json(name = "secondaryButton") val secondaryButton: ButtonStyleConfig,
    @Json(name = "showAcceptBtn") val showAcceptBtn: Boolean,
    @Json(name = "showCloseBtn") val showCloseBtn: Boolean,
    @Json(name = "showRejectBtn") val showRejectBtn: Boolean,
    @Json(name = "showSaveBtn") val showSaveBtn: Boolean,
    @Json(name = "textColor") val textColor: String
)
