/*
 * One locale entry: its region, locale, tenant, package, app id, app version and version strings,
 * plus banner and preference center content. All nine fields are non-null and have no defaults.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocaleResult(
    @Json(name = "regionName") val regionName: String,
    @Json(name = "localeName") val localeName: String,
    @Json(name = "tenant") val tenant: String,
    @Json(name = "packageName") val packageName: String,
    @Json(name = "appId") val appId: String,
    @Json(name = "appVersion") val appVersion: String,
    @Json(name = "version") val version: String,
    @Json(name = "banner") val banner: BannerLocaleContent,
    @Json(name = "preferenceCenter") val preferenceCenter: PreferenceCenterLocaleContent
)
