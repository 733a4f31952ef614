package ai.zenverex.sdk.network

import ai.zenverex.sdk.util.NetworkUtils

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor that checks network availability before each request.
 *
 * When no network is available, the interceptor short-circuits the request
 * and throws a [NetworkUnavailableException].
 */
internal class NetworkAvailabilityInterceptor(
    private val networkUtils: NetworkUtils,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // NetworkUnavailableException is an IOException, so callers see it as an ordinary call
        // failure.
        if (!networkUtils.isNetworkAvailable()) {
            throw NetworkUnavailableException()
        }
        return chain.proceed(chain.request())
    }
}
