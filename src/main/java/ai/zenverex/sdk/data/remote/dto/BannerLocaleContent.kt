/*
 * Holds one locale's consent banner text read from JSON. The locale, title, description and three
 * button texts are required, while both portal links and their labels may be null.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi looks up BannerLocaleContentJsonAdapter in this package to read
 * and write this type.
 */
@JsonClass(generateAdapter = true)
data class BannerLocaleContent(
    @Json(name = "acceptButtonText") val acceptButtonText: String,
    @Json(name = "description") val description: String,
    @Json(name = "dsrPortalLink") val dsrPortalLink: String?,
    @Json(name = "dsrPortalLinkLabel") val dsrPortalLinkLabel: String?,
    @Json(name = "locale") val locale: String,
    @Json(name = "preferenceCenterButtonText") val preferenceCenterButtonText: String,
    @Json(name = "privacyPolicyLink") val privacyPolicyLink: String?,
    @Json(name = "privacyPortalLinkLabel") val privacyPortalLinkLabel: String?,
    @Json(name = "rejectButtonText") val rejectButtonText: String,
    @Json(name = "title") val title: String
)
