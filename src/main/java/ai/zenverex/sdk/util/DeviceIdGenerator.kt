/*
 * Returns a stable device ID: the stored one if present, otherwise a new prefixed random UUID that
 * is saved before being returned, all under one mutex.
 */
package ai.zenverex.sdk.util

import ai.zenverex.sdk.data.preferences.ZenverexPreferences
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val DEVICE_ID_PREFIX = "android"

/**
 * Generates and manages device IDs for Zenverex
 */
class DeviceIdGenerator(private val preferences: ZenverexPreferences) {
    /**
     * Serializes calls so concurrent first calls can't each generate and store a different ID.
     */
    private val mutex = Mutex()

    suspend fun getOrGenerateDeviceId(): String = mutex.withLock {
        val existingDeviceId = preferences.getDeviceId()
        if (existingDeviceId != null) {
            SdkLogger.d("DeviceIdGenerator", "Using existing device ID: $existingDeviceId")
            return@withLock existingDeviceId
        }

        val newDeviceId = generateDeviceId()
        SdkLogger.d("DeviceIdGenerator", "Generated new device ID: $newDeviceId")

        preferences.setDeviceId(newDeviceId)

        return@withLock newDeviceId
    }

    private fun generateDeviceId(): String {
        val uuid = UUID.randomUUID().toString()
        // The result is "android-" followed by the standard 36-character UUID string.
        return "$DEVICE_ID_PREFIX-$uuid"
    }
}
