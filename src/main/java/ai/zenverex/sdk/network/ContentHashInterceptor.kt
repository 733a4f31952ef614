package ai.zenverex.sdk.network

import java.security.MessageDigest

import okhttp3.Interceptor
import okhttp3.Response

import okio.Buffer

/**
 * OkHttp interceptor that adds the x-amz-content-sha256 header.
 *
 * The header contains the hex-encoded SHA-256 hash of the request body.
 * Requests without a body or with an empty body are passed through unchanged.
 */
internal class ContentHashInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body

        // No body or empty body: proceed without the hash header
        if (body == null || body.contentLength() == 0L) {
            return chain.proceed(request)
        }

        // For requests with body, compute the actual hash
        val buffer = Buffer()
        body.writeTo(buffer)
        val bodyBytes = buffer.readByteArray()
        val hash = sha256Hex(bodyBytes)

        val newRequest = request.newBuilder()
            .header(HEADER_CONTENT_SHA256, hash)
            .build()

        return chain.proceed(newRequest)
    }

    private fun sha256Hex(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(bytes)
        // Each byte becomes two lowercase hex digits; a negative byte such as -1 prints as "ff",
        // giving 64 characters.
        return hashBytes.joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val HEADER_CONTENT_SHA256 = "x-amz-content-sha256"
    }
}
