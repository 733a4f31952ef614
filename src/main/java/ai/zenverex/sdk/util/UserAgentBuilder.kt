package ai.zenverex.sdk.util

import ai.zenverex.sdk.BuildConfig
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

/**
 * Builds platform-specific user agent string
 */
class UserAgentBuilder(
    private val context: Context
) {
    companion object {
        /**
         * Base platform name included in every Android SDK user agent string:
         * "Linux", the kernel that Android is built on.
         */
        const val DEVICE_OS_BASE_PLATFORM_NAME = "Linux"
    }

    /**
     * Generate user agent string in format:
     * {package-name}/{app-version} ({device-os-base-platform-name}; {device-os-platform-version}; {device-model}; {sdk-version})
     *
     * If showDeviceTypeOnly is set, generates
     * {package-name}/{app-version}/Android
     */
    fun build(showDeviceTypeOnly: Boolean = false): String {
        val packageName = getHostAppPackageName()
        val appVersion = getHostAppVersion()

        // Examples: "com.example.app/1.2.3/Android", or in full "com.example.app/1.2.3 (Linux;
        // Android 14 API 34; Model; 202602.2.0.0)".
        return if (showDeviceTypeOnly) {
            "${packageName}/${appVersion}/Android"
        } else {
            val osVersion = getOsVersion()
            val deviceModel = getDeviceModel()
            val sdkVersion = getSdkVersion()

            "${packageName}/${appVersion} (${DEVICE_OS_BASE_PLATFORM_NAME}; ${osVersion}; ${deviceModel}; ${sdkVersion})"
        }
    }

    /**
     * Get host application package name
     */
    fun getHostAppPackageName(): String {
        return context.packageName
    }

    /**
     * Get host application version
     */
    fun getHostAppVersion(): String {
        // A missing package or a null versionName both yield "Unknown", so the user agent always
        // has a version segment.
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                0
            )
            packageInfo.versionName ?: "Unknown"
        } catch (_: PackageManager.NameNotFoundException) {
            "Unknown"
        }
    }

    /**
     * Get device model
     */
    fun getDeviceModel(): String {
        return Build.MODEL ?: "Unknown"
    }

    /**
     * Get SDK version
     */
    fun getSdkVersion(): String {
        // This fixed value also appears as sdkVersion in every submitted log entry.
        return BuildConfig.SDK_VERSION
    }

    /**
     * Get OS version
     */
    fun getOsVersion(): String {
        val androidVersion = Build.VERSION.RELEASE ?: "Unknown"
        val apiLevel = Build.VERSION.SDK_INT
        // Example: release "14" on API 34 gives "Android 14 API 34".
        return "Android $androidVersion API $apiLevel"
    }

    /**
     * Device name.
     * Uses Settings.Global.DEVICE_NAME on API 25+ when available,
     * otherwise falls back to Build.MODEL.
     */
    fun getDeviceName(): String {
        // DEVICE_NAME can be null or blank, and then the model is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val deviceName = Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
            if (!deviceName.isNullOrBlank()) {
                return deviceName
            }
        }
        return getDeviceModel()
    }
}
