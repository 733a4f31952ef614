/*
 * Wraps android.util.Log with one process-wide minimum level. Each method writes only when its
 * level is at or above minLevel in enum order.
 */
package ai.zenverex.sdk.util

import ai.zenverex.sdk.LogLevel
import android.util.Log

/**
 * The SDK's Logcat output, filtered by the level set from [ai.zenverex.sdk.ZenverexInitConfig.logLevel].
 * Remote logs go through [LogManager], not here.
 */
object SdkLogger {

    /**
     * Volatile, so a level set on one thread is seen by logging calls on other threads. The
     * default of INFO drops debug output until setLogLevel(DEBUG) is called.
     */
    @Volatile
    private var minLevel: LogLevel = LogLevel.INFO

    fun setLogLevel(level: LogLevel) {
        minLevel = level
    }

    fun d(tag: String, message: String, throwable: Throwable? = null) {
        if (enabled(LogLevel.DEBUG)) Log.d(tag, message, throwable)
    }

    fun i(tag: String, message: String, throwable: Throwable? = null) {
        if (enabled(LogLevel.INFO)) Log.i(tag, message, throwable)
    }

    fun w(tag: String, message: String, throwable: Throwable? = null) {
        if (enabled(LogLevel.WARN)) Log.w(tag, message, throwable)
    }

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        if (enabled(LogLevel.ERROR)) Log.e(tag, message, throwable)
    }

    /**
     * For example, with minLevel WARN, WARN and ERROR pass, while DEBUG and INFO are dropped.
     */
    private fun enabled(level: LogLevel) = level >= minLevel
}
