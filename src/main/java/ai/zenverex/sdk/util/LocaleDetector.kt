/*
 * Reports the device's preferred locale as a BCP 47 language tag, taking the first configured
 * locale or the JVM default, and caches it in preferences. When detection throws, the cached code
 * is returned, or the default code is stored and returned if nothing was cached. Failures are
 * logged locally and also through the container's log manager when one exists.
 */
package ai.zenverex.sdk.util

import ai.zenverex.sdk.ZenverexCmp
import ai.zenverex.sdk.data.preferences.ZenverexPreferences
import android.content.Context
import java.util.Locale

/**
 * Detects device locale
 */
class LocaleDetector(
    private val context: Context,
    private val preferences: ZenverexPreferences
) {
    companion object {
        private const val TAG = "LocaleDetector"
        private const val DEFAULT_LOCALE_CODE = "en-US"
    }

    suspend fun getCurrentLocaleCode(): String {
        return try {
            val localeCode = getCurrentLocale().toLanguageTag()
            SdkLogger.d(TAG, "Detected locale code: $localeCode")

            // Caching each successful detection gives the failure path a fallback value.
            preferences.setLocaleCode(localeCode)

            localeCode
        } catch (e: Exception) {
            if (!preferences.hasLocaleCode()) {
                preferences.setLocaleCode(DEFAULT_LOCALE_CODE)
                SdkLogger.e(TAG, "getCurrentLocaleCode failed. Using default locale code $DEFAULT_LOCALE_CODE", e)
                ZenverexCmp.container?.logManager?.error(TAG, "getCurrentLocaleCode failed. Using default locale code $DEFAULT_LOCALE_CODE", "getCurrentLocaleCode", throwable = e)
                return DEFAULT_LOCALE_CODE
            }

            // Falls back to the default code if the stored read returns null.
            val cachedLocaleCode = preferences.getLocaleCode() ?: DEFAULT_LOCALE_CODE
            SdkLogger.e(TAG, "getCurrentLocaleCode failed. Using cached locale code $cachedLocaleCode", e)
            ZenverexCmp.container?.logManager?.error(TAG, "getCurrentLocaleCode failed. Using cached locale code $cachedLocaleCode", "getCurrentLocaleCode", throwable = e)

            cachedLocaleCode
        }
    }

    fun getCurrentLocale(): Locale {
        val locales = context.resources.configuration.locales

        // An empty locale list falls back to the JVM default instead of indexing into it.
        if (locales.isEmpty) {
            SdkLogger.d(TAG, "Using default locale: ${Locale.getDefault().toLanguageTag()}")
            return Locale.getDefault()
        }

        // Index 0 is the user's highest-priority locale.
        val systemLocale = locales[0]
        SdkLogger.d(TAG, "Using system locale: ${systemLocale.toLanguageTag()}")
        return systemLocale
    }
}
