/*
 * Describes the UI configuration payload: three nested sections plus seven required strings for
 * tenant, app identity, region and version; nothing is nullable or defaulted, so every key must
 * appear.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UIConfig(
    @Json(name = "banner") val banner: BannerConfig,
    @Json(name = "globalSettings") val globalSettings: GlobalConfig,
    @Json(name = "preferenceCenter") val preferenceCenterConfig: PreferenceCenterConfig,
    @Json(name = "tenant") val tenant: String,
        @Json(name = "packageName") val packageName: String,
        @Json(name = "appId") val appId: String,
        @Json(name = "appVersion") val appVersion: String,
        @Json(name = "regionName") val regionName: String,

        @Json(name = "version") val version: String
)
