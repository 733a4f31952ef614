/*
 * Pairs a locale response with its default-locale header value, if any.
 */
package ai.zenverex.sdk.data.repository

import ai.zenverex.sdk.data.remote.dto.LocaleResponse

internal data class LocaleApiResult(
    val response: LocaleResponse,
    val defaultLocaleHeader: String?,
)
