/*
 * Holds the localized preference center texts for one locale: title, description and three button
 * labels. Every field is a required, non-null string.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreferenceCenterLocaleContent(
    @Json(name = "acceptAllButtonText")
    val acceptAllButtonText: String,
    @Json(name = "description")
    val description: String,
    @Json(name = "locale")
    val locale: String,
    @Json(name = "rejectAllButtonText")
    val rejectAllButtonText: String,
    @Json(name = "saveButtonText")
    val saveButtonText: String,
    @Json(name = "title")
    val title: String,
)
