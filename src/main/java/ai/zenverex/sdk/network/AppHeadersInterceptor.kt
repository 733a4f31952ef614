package ai.zenverex.sdk.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that adds SDK identification headers to every request.
 *
 * Headers added (only when the provider returns a non-null value):
 * - X-Zenverex-Consent-App-Id: Application identifier
 * - X-Zenverex-Consent-App-Version: Application version
 *
 * @param appIdProvider Provides the application identifier
 * @param appVersionProvider Provides the application version
 */
internal class AppHeadersInterceptor(
    private val appIdProvider: () -> String?,
    private val appVersionProvider: () -> String?,
) : Interceptor {

    /**
     * Both providers are invoked on every request, so a changed app ID or version applies from the
     * next call.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends, so a header of the same name already on the request is kept alongside
        // the added one.
        val requestBuilder = chain.request().newBuilder()

        // Add app ID header
        appIdProvider()?.let { appId ->
            requestBuilder.addHeader("X-Zenverex-Consent-App-Id", appId)
        }

        // Add app version header
        appVersionProvider()?.let { appVersion ->
            requestBuilder.addHeader("X-Zenverex-Consent-App-Version", appVersion)
        }

        return chain.proceed(requestBuilder.build())
    }
}
