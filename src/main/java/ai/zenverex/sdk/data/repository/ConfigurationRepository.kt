package ai.zenverex.sdk.data.repository

/**
 * Header carrying the default locale, paired with the fallback below.
 */
private const val HEADER_DEFAULT_LOCALE = "x-zenverex-default-locale"

private const val DEFAULT_LOCALE = "en"
