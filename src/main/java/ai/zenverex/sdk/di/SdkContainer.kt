/*
 * Builds and holds the SDK's object graph, one instance of each service per container, each
 * created on first access through a synchronized lazy delegate. Network data flows from the
 * interceptors into one OkHttpClient, then Retrofit, then the single apiService that the location,
 * configuration and consent repositories share. Managers are layered over those repositories, and
 * sdkImpl sits at the top, so touching it constructs the chain down to the HTTP client. appId and
 * appVersion stay mutable and are read through lambdas, not copied. Standard fixes the endpoint,
 * while Test checks a token in its constructor before choosing a caller-supplied URL.
 */
package ai.zenverex.sdk.di

import ai.zenverex.sdk.BuildConfig
import ai.zenverex.sdk.ZenverexCmpImpl
import ai.zenverex.sdk.data.preferences.ZenverexPreferences
import ai.zenverex.sdk.data.remote.api.ZenverexApiService
import ai.zenverex.sdk.data.repository.ConfigurationRepository
import ai.zenverex.sdk.data.repository.ConsentRepository
import ai.zenverex.sdk.data.repository.LocationRepository
import ai.zenverex.sdk.data.repository.LogRepository
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.internal.TestTokenValidator
import ai.zenverex.sdk.manager.AuthenticationManager
import ai.zenverex.sdk.manager.ConsentManager
import ai.zenverex.sdk.manager.ConsentUpdateNotifier
import ai.zenverex.sdk.manager.InitializationManager
import ai.zenverex.sdk.network.AppHeadersInterceptor
import ai.zenverex.sdk.network.CacheBustingInterceptor
import ai.zenverex.sdk.network.ContentHashInterceptor
import ai.zenverex.sdk.network.NetworkAvailabilityInterceptor
import ai.zenverex.sdk.util.AdvertisingIdHelper
import ai.zenverex.sdk.util.DeviceIdGenerator
import ai.zenverex.sdk.util.LocaleDetector
import ai.zenverex.sdk.util.LogManager
import ai.zenverex.sdk.util.NetworkUtils
import ai.zenverex.sdk.util.SdkLogger
import ai.zenverex.sdk.util.UserAgentBuilder
import ai.zenverex.sdk.worker.WorkManagerScheduler

import android.content.Context

import com.squareup.moshi.Moshi

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Lightweight dependency-injection container.
 *
 * Holds a single [OkHttpClient], [Retrofit] ([ZenverexApiService]) stack
 * and [Moshi] configuration so that all managers share the same instances.
 */
sealed class SdkContainer private constructor(
    protected val applicationContext: Context,
) {
    /**
     * The constants are private to this companion, yet the nested Standard class can still read
     * them because it is declared inside SdkContainer.
     */
    companion object {
        private const val DEFAULT_BASE_URL_DEBUG = "https://cmp-api.example"

        private const val DEFAULT_BASE_URL_RELEASE = "https://cmp-api.example"

        /** SDK network timeout (10 seconds for all operations). */
        private const val API_CONNECT_TIMEOUT_SECONDS = 10L
        /**
         * OkHttp applies the read and write limits to each socket operation, and no overall call
         * timeout is set, so a slow transfer that keeps moving can take longer than 10 seconds in
         * total.
         */
        private const val API_READ_TIMEOUT_SECONDS = 10L
        private const val API_WRITE_TIMEOUT_SECONDS = 10L
    }

    /**
     * Volatile so that a value written on the caller's thread is visible to OkHttp's worker
     * threads when the header and log lambdas read it.
     */
    @Volatile
    var appId: String? = null

    @Volatile
    var appVersion: String? = null

    /**
     * Read only inside the retrofit lazy block, which runs after construction ends, so a subclass
     * has already assigned it; reading it during SdkContainer's own constructor would see an
     * unassigned subclass field.
     */
    protected abstract val baseUrl: String

    // ── Moshi ──────────────────────────────────────────────────────────────

    val moshi: Moshi by lazy { Moshi.Builder().build() }

    // ── NetworkUtils ───────────────────────────────────────────────────────

    val networkUtils: NetworkUtils by lazy { NetworkUtils(applicationContext) }

    // ── Interceptors ───────────────────────────────────────────────────────

    private val networkAvailabilityInterceptor: NetworkAvailabilityInterceptor by lazy {
        // Uses the same NetworkUtils instance that InitializationManager receives.
        NetworkAvailabilityInterceptor(networkUtils)
    }

    private val appHeadersInterceptor: AppHeadersInterceptor by lazy {
        // The lambdas read the fields when invoked, so values set after the client is built are
        // still seen.
        AppHeadersInterceptor(
            appIdProvider = { appId },
            appVersionProvider = { appVersion },
        )
    }

    private val contentHashInterceptor: ContentHashInterceptor by lazy {
        ContentHashInterceptor()
    }

    private val cacheBustingInterceptor: CacheBustingInterceptor by lazy {
        CacheBustingInterceptor()
    }

    // ── OkHttp ─────────────────────────────────────────────────────────────

    private val okHttpClient: OkHttpClient by lazy {
        val loggingInterceptor =
            HttpLoggingInterceptor().apply {
                // BODY records headers and bodies; in release the interceptor stays in the chain
                // but logs nothing.
                level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            }

        // OkHttp runs application interceptors in the order they are added. The app headers go on
        // first, so every later interceptor sees them. The logging interceptor runs last and, in a
        // debug build of the SDK only, records the request as finally shaped. A request the
        // availability gate stops never reaches logging.
        OkHttpClient
            .Builder()
            // Add SDK headers interceptor first (adds appId and appVersion headers)
            .addInterceptor(appHeadersInterceptor)
            // Add content hash interceptor
            .addInterceptor(contentHashInterceptor)
            // Add cache busting interceptor to bypass server caching
            .addInterceptor(cacheBustingInterceptor)
            // Add network availability interceptor to gate requests
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(API_CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(API_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(API_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    // ── Retrofit ───────────────────────────────────────────────────────────

    private val retrofit: Retrofit by lazy {
        // Retrofit.Builder.baseUrl throws IllegalArgumentException for a malformed URL, or for one
        // with a path that does not end in "/". For a Test container that failure appears on the
        // first access to apiService, not when the container is built.
        Retrofit
            .Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    // ── Service (single shared instance) ───────────────────────────────────

    val apiService: ZenverexApiService by lazy {
        // One generated proxy is shared, so every repository sends its calls through the same
        // client and interceptors.
        retrofit.create(ZenverexApiService::class.java)
    }

    // ── Preferences ────────────────────────────────────────────────────────

    val preferences: ZenverexPreferences by lazy {
        ZenverexPreferences(applicationContext)
    }

    // ── Repositories ───────────────────────────────────────────────────────

    val logRepository: LogRepository by lazy {
        // Needs no network layer, only preferences and Moshi.
        LogRepository(preferences, moshi)
    }

    /**
     * The dependency loop initializationManager to locationRepository to logManager and back is
     * closed only by LogManager's provider lambda; evaluating it eagerly would re-enter
     * initializationManager's initializer before it holds a value.
     */
    val locationRepository: LocationRepository by lazy {
        LocationRepository(
            apiService,
            preferences,
            logManager,
        )
    }

    val configurationRepository: ConfigurationRepository by lazy {
        ConfigurationRepository(apiService, preferences, moshi, logManager)
    }

    val consentRepository: ConsentRepository by lazy {
        // workManagerScheduler is declared further down; with lazy delegates the source order has
        // no effect on build order.
        ConsentRepository(preferences, apiService, moshi, logManager, workManagerScheduler)
    }

    // ── Utilities ──────────────────────────────────────────────────────────

    val deviceIdGenerator: DeviceIdGenerator by lazy {
        DeviceIdGenerator(preferences)
    }

    val localeDetector: LocaleDetector by lazy {
        LocaleDetector(applicationContext, preferences)
    }

    val userAgentBuilder: UserAgentBuilder by lazy {
        UserAgentBuilder(applicationContext)
    }

    val advertisingIdHelper: AdvertisingIdHelper by lazy {
        AdvertisingIdHelper(applicationContext)
    }

    // ── Managers ───────────────────────────────────────────────────────────

    val logManager: LogManager by lazy {
        // The initialization manager is passed as a lambda, so building LogManager does not itself
        // build InitializationManager. It is resolved only when the lambda is invoked.
        LogManager(
            logRepository = logRepository,
            initializationManagerProvider = { initializationManager },
            preferences = preferences,
            userAgentBuilder = userAgentBuilder,
            appIdProvider = { appId },
            appVersionProvider = { appVersion },
        )
    }

    /**
     * Constructing this pulls in both network-backed repositories, so the first access also builds
     * the OkHttp and Retrofit stack.
     */
    val initializationManager: InitializationManager by lazy {
        InitializationManager(
            deviceIdGenerator = deviceIdGenerator,
            localeDetector = localeDetector,
            userAgentBuilder = userAgentBuilder,
            locationRepository = locationRepository,
            configurationRepository = configurationRepository,
            logManager = logManager,
            networkUtils = networkUtils,
        )
    }

    val consentManager: ConsentManager by lazy {
        ConsentManager(
            consentRepository = consentRepository,
            userAgentBuilder = userAgentBuilder,
            preferences = preferences,
            advertisingIdHelper = advertisingIdHelper,
            logManager = logManager,
        )
    }

    /**
     * Receives the same consentRepository and consentManager instances as the rest of the graph,
     * so consent state is not split between copies.
     */
    val authenticationManager: AuthenticationManager by lazy {
        AuthenticationManager(
            consentRepository = consentRepository,
            consentManager = consentManager,
            initializationManager = initializationManager,
            preferences = preferences,
            logManager = logManager,
            consentUpdateNotifier = consentUpdateNotifier,
        )
    }

    val workManagerScheduler: WorkManagerScheduler by lazy {
        WorkManagerScheduler(applicationContext)
    }

    val consentUpdateNotifier: ConsentUpdateNotifier by lazy {
        ConsentUpdateNotifier(applicationContext)
    }

    // ── SDK Implementation ─────────────────────────────────────────────────

    internal val sdkImpl: ZenverexCmpImpl by lazy {
        // Internal entry point; each manager it receives is the container's shared instance, not a
        // new one.
        ZenverexCmpImpl(
            initializationManager = initializationManager,
            consentManager = consentManager,
            workManagerScheduler = workManagerScheduler,
            authenticationManager = authenticationManager,
            consentUpdateNotifier = consentUpdateNotifier,
            logManager = logManager,
        )
    }

    // ── Standard: default endpoint
    class Standard(
        context: Context,
    ) : SdkContainer(context) {
        /**
         * Fixed endpoint with no validation step.
         */
        override val baseUrl: String = DEFAULT_BASE_URL_RELEASE
    }

    // ── Test: developer-configurable endpoint ──────────────────────────────
    class Test(
        context: Context,
        testApiBaseUrl: String,
        testToken: String,
    ) : SdkContainer(context) {
        /**
         * Has no initializer; the compiler accepts this because the init block assigns it on the
         * one branch that does not throw.
         */
        override val baseUrl: String

        /**
         * Validation runs in the constructor. An invalid token throws ZenverexError, so no Test
         * container is ever created, and baseUrl is assigned only on the Valid branch.
         */
        init {
            // A fresh validator is built for each container and is not kept afterwards.
            val tokenValidator = TestTokenValidator(context)

            when (val validationResult = tokenValidator.validate(testToken, testApiBaseUrl)) {
                is TestTokenValidator.ValidationResult.Valid -> {
                    SdkLogger.d(TAG, "Test token validated, using custom base URL: $testApiBaseUrl")
                    // The URL is stored as given; its format is checked only when Retrofit is
                    // first built.
                    baseUrl = testApiBaseUrl
                }

                is TestTokenValidator.ValidationResult.Invalid -> {
                    SdkLogger.d(TAG, "Test token invalid: ${validationResult.reason}")
                    // Thrown from the constructor, so the caller of Test(...) receives a
                    // CONFIGURATION_ERROR whose message includes the validator's reason.
                    throw ZenverexError(
                        code = ErrorCode.CONFIGURATION_ERROR,
                        message = "Invalid test token: ${validationResult.reason}",
                    )
                }
            }
        }

        companion object {
            /**
             * Used only by the log lines inside Test's init block.
             */
            private const val TAG = "SdkContainer.Test"
        }
    }
}
