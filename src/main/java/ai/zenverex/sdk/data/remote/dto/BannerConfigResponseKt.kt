/*
 * Shortcuts that read banner, preference-center and global settings from the first results entry
 * only. An empty list throws IndexOutOfBoundsException.
 */
@file:JvmName("BannerConfigResponseKt")

package ai.zenverex.sdk.data.remote.dto

val BannerConfigResponse.banner: BannerConfig
    get() = this.results[0].banner

val BannerConfigResponse.preferenceCenter: PreferenceCenterConfig
    get() = this.results[0].preferenceCenterConfig

val BannerConfigResponse.globalSettings: GlobalConfig
    get() = this.results[0].globalSettings
