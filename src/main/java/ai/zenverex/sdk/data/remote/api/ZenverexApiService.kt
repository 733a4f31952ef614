/*
 * Declares the HTTP endpoints called through Retrofit: per-app, per-version configuration reads,
 * consent submission and known-user lookup, log batch upload and location detection. Each method
 * is a suspend function returning Response, so non-2xx statuses come back as a value for the
 * caller to check rather than throwing, while network failures still throw.
 */
package ai.zenverex.sdk.data.remote.api

import ai.zenverex.sdk.data.remote.dto.BannerConfigResponse
import ai.zenverex.sdk.data.remote.dto.BehaviorsResponse
import ai.zenverex.sdk.data.remote.dto.ConfigVersionResponse
import ai.zenverex.sdk.data.remote.dto.ConsentSubmissionRequest
import ai.zenverex.sdk.data.remote.dto.KnownUserConsentResponse
import ai.zenverex.sdk.data.remote.dto.LocaleResponse
import ai.zenverex.sdk.data.remote.dto.LocationResponse
import ai.zenverex.sdk.data.remote.dto.LogBatchSubmissionRequest
import ai.zenverex.sdk.data.remote.dto.LogSubmissionResponse
import ai.zenverex.sdk.data.remote.dto.ProcessingActivitiesResponse
import ai.zenverex.sdk.data.remote.dto.TrackingTechnologiesResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Changing one of these three constants changes the version segment only for that family's paths.
 */
private const val CONFIG_API_VERSION = "v1"

private const val CONSENT_API_VERSION = "v1"

private const val LOGS_API_VERSION = "v1"

/**
 * Retrofit interface for the Zenverex API
 */
interface ZenverexApiService {

    /**
     * Paths begin with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path the base URL carries. appId and appVersion fill the two path segments and are
     * URL-encoded.
     */
    @GET("/api/mobile-config/$CONFIG_API_VERSION/{appId}/{appVersion}/version")
    suspend fun getConfigVersion(
        @Path("appId") appId: String,
        @Path("appVersion") appVersion: String
    ): Response<ConfigVersionResponse>

    @GET("/api/mobile-config/$CONFIG_API_VERSION/{appId}/{appVersion}/banner")
    suspend fun getBannerConfig(
        @Path("appId") appId: String,
        @Path("appVersion") appVersion: String,
        @Query("regionName") regionName: String
    ): Response<BannerConfigResponse>

    /**
     * regionName and localeName travel as query parameters alongside the app and version path
     * segments.
     */
    @GET("/api/mobile-config/$CONFIG_API_VERSION/{appId}/{appVersion}/locale")
    suspend fun getLocale(
        @Path("appId") appId: String,
        @Path("appVersion") appVersion: String,
        @Query("regionName") regionName: String,
        @Query("localeName") localeName: String
    ): Response<LocaleResponse>

    @GET("/api/mobile-config/$CONFIG_API_VERSION/{appId}/{appVersion}/behaviors")
    suspend fun getBehaviors(
        @Path("appId") appId: String,
        @Path("appVersion") appVersion: String
    ): Response<BehaviorsResponse>

    @GET("/api/mobile-config/$CONFIG_API_VERSION/{appId}/{appVersion}/processing-activities")
    suspend fun getProcessingActivities(
        @Path("appId") appId: String,
        @Path("appVersion") appVersion: String,
        @Query("localeName") localeName: String
    ): Response<ProcessingActivitiesResponse>

    @GET("/api/mobile-config/$CONFIG_API_VERSION/{appId}/{appVersion}/tracking-technologies")
    suspend fun getTrackingTechnologies(
        @Path("appId") appId: String,
        @Path("appVersion") appVersion: String,
        @Query("localeName") localeName: String
    ): Response<TrackingTechnologiesResponse>

    /**
     * With Response<Unit> any response body is discarded, so callers can only use the status and
     * headers.
     */
    @POST("/api/user-consent/$CONSENT_API_VERSION/consent/mobile")
    suspend fun submitConsent(
        @Body request: ConsentSubmissionRequest
    ): Response<Unit>

    /**
     * externalUserId goes in the query string rather than the path.
     */
    @GET("/api/user-consent/$CONSENT_API_VERSION/consent/mobile/known-user/{appId}/{appVersion}")
    suspend fun getKnownUserConsent(
        @Path("appId") appId: String,
        @Path("appVersion") appVersion: String,
        @Query("externalUserId") externalUserId: String
    ): Response<KnownUserConsentResponse>

    @POST("/api/logging/$LOGS_API_VERSION/logs")
    suspend fun submitLogs(
        @Body request: LogBatchSubmissionRequest
    ): Response<LogSubmissionResponse>

    /**
     * This call takes no parameters and no app or version segments, unlike the calls above.
     */
    @GET("/api/location")
    suspend fun detectLocation(): Response<LocationResponse>
}
