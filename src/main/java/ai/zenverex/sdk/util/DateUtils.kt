/*
 * Holds day-length constants and reads the wall clock as epoch seconds, dropping leftover
 * milliseconds.
 */
package ai.zenverex.sdk.util

import java.util.concurrent.TimeUnit

internal object DateUtils {
    const val SECONDS_PER_DAY = 24L * 60L * 60L

    const val MILLIS_PER_DAY = SECONDS_PER_DAY * 1000L

    val currentTimeInEpochSeconds: Long
        get() = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
}
