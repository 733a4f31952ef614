@file:JvmName("LocaleResponseKt")

package ai.zenverex.sdk.data.remote.dto

/** Convenience accessors for the first entry in results. */
internal val LocaleResponse.banner: BannerLocaleContent get() = results[0].banner
/**
 * Both accessors throw IndexOutOfBoundsException when results is empty, and ignore entries after
 * the first.
 */
internal val LocaleResponse.preferenceCenter: PreferenceCenterLocaleContent get() = results[0].preferenceCenter
