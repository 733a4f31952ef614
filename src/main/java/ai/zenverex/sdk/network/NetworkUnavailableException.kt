package ai.zenverex.sdk.network

import java.io.IOException

/**
 * Exception thrown when no network is available.
 */
internal class NetworkUnavailableException(
    message: String = "No network available",
) : IOException(message)
