package ai.zenverex.sdk.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that injects a unique nonce query parameter into every GET request URL.
 *
 * This forces cache busting by ensuring every request has a unique URL.
 * Non-GET requests are passed through unchanged.
 *
 * @param timeProvider Provides the nonce value; defaults to the current time in milliseconds
 */
internal class CacheBustingInterceptor(
    private val timeProvider: () -> Long = { System.currentTimeMillis() },
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // Only add nonce to GET requests
        if (originalRequest.method != "GET") {
            return chain.proceed(originalRequest)
        }

        // Add unique nonce (timestamp) to the URL
        val originalUrl = originalRequest.url
        // addQueryParameter appends, so an existing "nonce" parameter stays and a second one is
        // added.
        val urlWithNonce = originalUrl.newBuilder()
            .addQueryParameter(NONCE_PARAM, timeProvider().toString())
            .build()

        val newRequest = originalRequest.newBuilder()
            .url(urlWithNonce)
            .build()

        return chain.proceed(newRequest)
    }

    companion object {
        private const val NONCE_PARAM = "nonce"
    }
}
