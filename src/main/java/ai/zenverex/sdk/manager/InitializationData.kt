package ai.zenverex.sdk.manager

import ai.zenverex.sdk.ZenverexFontConfig
import ai.zenverex.sdk.data.remote.dto.BannerConfigResponse
import ai.zenverex.sdk.data.remote.dto.BehaviorProperties
import ai.zenverex.sdk.data.remote.dto.LocaleResponse
import ai.zenverex.sdk.data.remote.dto.LocationResponse
import ai.zenverex.sdk.data.remote.dto.ProcessingActivitiesResponse
import ai.zenverex.sdk.data.remote.dto.TrackingTechnologiesResponse

/**
 * Container for the SDK's initialization data.
 */
data class InitializationData(
    val appId: String,
    val appVersion: String,
    val deviceId: String,
    val localeCode: String,
    val regionName: String,
    val tenant: String,
    val packageName: String,
    val behaviorProperties: BehaviorProperties,
    val configVersion: String,
    val userAgent: String,
    val location: LocationResponse,
    val localeContent: LocaleResponse,
    val bannerConfig: BannerConfigResponse,
    val processingActivities: ProcessingActivitiesResponse,
    val trackingTechnologies: TrackingTechnologiesResponse,
    val fontConfig: ZenverexFontConfig? = null,
    val bannerMaxHeightPercentage: Float? = null
)
