/*
 * Persists SDK state as string entries in one Preferences DataStore file, with device, locale,
 * location and user identifiers stored as raw strings and consent, queue and configuration-cache
 * objects stored as Moshi JSON under single keys. Every typed accessor goes through the generic
 * putString, getString, hasString and remove helpers, which read one snapshot of the data flow or
 * run one edit transaction. The JSON readers never throw on bad stored data: a parse failure is
 * logged and becomes null or an empty collection. Configuration-cache entries are merged by a
 * read-modify-write held under a per-instance mutex.
 */
package ai.zenverex.sdk.data.preferences

import ai.zenverex.sdk.data.local.entity.ConfigurationCache
import ai.zenverex.sdk.data.local.entity.ConsentRecord
import ai.zenverex.sdk.data.local.entity.QueuedConsent
import ai.zenverex.sdk.data.local.entity.QueuedLogRecord
import ai.zenverex.sdk.util.SdkLogger

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * DataStore-based preferences for Zenverex SDK
 * Stores user location, locale, consent records, and configuration cache
 */
class ZenverexPreferences(private val context: Context) {
    
    /**
     * The string names are the keys written to disk, so changing one leaves values stored under
     * the old name unreachable through these accessors.
     */
    companion object {
        const val TAG = "ZenverexPreferences"
        
        // Storage keys
        val DEVICE_ID = stringPreferencesKey("device_id")
        val LOCALE_CODE = stringPreferencesKey("locale_code")
        val USER_LOCATION_CONTINENT = stringPreferencesKey("user_location_continent")
        val USER_LOCATION_COUNTRY = stringPreferencesKey("user_location_country")
        val USER_LOCATION_REGION = stringPreferencesKey("user_location_region")
        val REGION_NAME = stringPreferencesKey("region_name")
        val TENANT = stringPreferencesKey("tenant")
        val PACKAGE_NAME = stringPreferencesKey("package_name")
        val EXTERNAL_USER_ID = stringPreferencesKey("external_user_id")
        val ZENVEREX_USER_ID = stringPreferencesKey("zenverex_user_id")
        
        // Complex JSON storage
        val CONSENT_RECORD = stringPreferencesKey("consent_record")
        val CONSENT_QUEUE = stringPreferencesKey("consent_queue")
        val CONFIGURATION_CACHE = stringPreferencesKey("configuration_cache")
        val LOG_QUEUE = stringPreferencesKey("log_queue")
    }
    
    /**
     * Only saveConfigurationCacheEntry takes this lock, and only calls on this instance share it;
     * saveConfigurationCache and the other save methods write without it.
     */
    private val configCacheMutex = Mutex()

    /**
     * Every key in this class lives in this single file. DataStore allows only one active instance
     * per file in a process, so one ZenverexPreferences should exist per process.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "zenverex_preferences")
    
    /**
     * The reflection-based Kotlin factory lets Moshi build the entity data classes through their
     * constructors, and the adapters below are created once per instance and reused for every read
     * and write.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory()) // Need kotlin-reflect for data classes
        .build()
    
    private val consentRecordAdapter = moshi.adapter(ConsentRecord::class.java)
    /**
     * Types.newParameterizedType keeps the element type at runtime, so the JSON array decodes into
     * QueuedConsent objects rather than untyped maps.
     */
    private val queuedConsentListAdapter = moshi.adapter<List<QueuedConsent>>(
        Types.newParameterizedType(List::class.java, QueuedConsent::class.java)
    )
    /**
     * Map keys are JSON object names, and each value decodes as a ConfigurationCache.
     */
    private val configCacheMapAdapter = moshi.adapter<Map<String, ConfigurationCache>>(
        Types.newParameterizedType(Map::class.java, String::class.java, ConfigurationCache::class.java)
    )
    private val logQueueListAdapter = moshi.adapter<List<QueuedLogRecord>>(
        Types.newParameterizedType(List::class.java, QueuedLogRecord::class.java)
    )
    
    // Helper function for writing string preferences
    suspend fun putString(key: Preferences.Key<String>, value: String) {
        // Each edit runs as one DataStore transaction and suspends until the file is written; any
        // existing value under the key is overwritten.
        context.dataStore.edit { preferences ->
            preferences[key] = value
        }
    }

    // Helper function for reading string preferences (one-shot)
    suspend fun getString(key: Preferences.Key<String>): String? {
        // first() takes the current snapshot and stops collecting, so this returns the value at
        // call time, or null when the key is absent.
        return context.dataStore.data
            .map { preferences -> preferences[key] }
            .first()
    }

    // Helper function for checking if a preference key exists (one-shot)
    suspend fun hasString(key: Preferences.Key<String>): Boolean {
        // Checks presence rather than content, so a key holding any string counts as present while
        // a removed or never-set key does not.
        return context.dataStore.data
            .map { preferences -> preferences.contains(key) }
            .first()
    }

    // Helper function for observing string preferences
    fun observeString(key: Preferences.Key<String>): Flow<String?> {
        // Unlike getString, this flow stays open and emits again after each edit to the file,
        // including edits to unrelated keys, so collectors can receive the same value repeatedly.
        return context.dataStore.data.map { preferences -> preferences[key] }
    }

    // Helper function for removing string preferences
    suspend fun remove(key: Preferences.Key<String>) {
        context.dataStore.edit { preferences -> preferences.remove(key) }
    }

    // Device ID
    suspend fun getDeviceId(): String? = getString(DEVICE_ID)

    suspend fun setDeviceId(deviceId: String) = putString(DEVICE_ID, deviceId)

    // Locale and Location
    suspend fun hasLocaleCode(): Boolean = hasString(LOCALE_CODE)

    suspend fun getLocaleCode(): String? = getString(LOCALE_CODE)

    suspend fun setLocaleCode(code: String) = putString(LOCALE_CODE, code)

    suspend fun getLocationContinent(): String? = getString(USER_LOCATION_CONTINENT)

    suspend fun setLocationContinent(continent: String) = putString(USER_LOCATION_CONTINENT, continent)

    suspend fun getLocationCountry(): String? = getString(USER_LOCATION_COUNTRY)

    suspend fun setLocationCountry(country: String) = putString(USER_LOCATION_COUNTRY, country)

    suspend fun getLocationRegion(): String? = getString(USER_LOCATION_REGION)

    suspend fun setLocationRegion(region: String) = putString(USER_LOCATION_REGION, region)
    
    // External User ID
    suspend fun getExternalUserId(): String? = getString(EXTERNAL_USER_ID)

    suspend fun setExternalUserId(userId: String) = putString(EXTERNAL_USER_ID, userId)

    /**
     * Removes the key entirely, so getExternalUserId then returns null.
     */
    suspend fun clearExternalUserId() = remove(EXTERNAL_USER_ID)

    // Zenverex User ID
    suspend fun getZenverexUserId(): String? = getString(ZENVEREX_USER_ID)

    suspend fun setZenverexUserId(userId: String) = putString(ZENVEREX_USER_ID, userId)

    suspend fun clearZenverexUserId() = remove(ZENVEREX_USER_ID)

    // Consent Record
    suspend fun saveConsentRecord(consentRecord: ConsentRecord) {
        val json = consentRecordAdapter.toJson(consentRecord)
        putString(CONSENT_RECORD, json)
    }
    
    suspend fun getConsentRecord(): ConsentRecord? {
        // A missing key returns null without logging; only a stored but unparseable value reaches
        // the catch below.
        val json = getString(CONSENT_RECORD) ?: return null
        return try {
            // fromJson yields null for a stored JSON null, which is returned as no record.
            consentRecordAdapter.fromJson(json)
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Failed to parse consent record JSON", e)
            null
        }
    }

    suspend fun clearConsentRecord() = remove(CONSENT_RECORD)
    
    // Consent Queue
    suspend fun saveConsentQueue(queue: List<QueuedConsent>) {
        val json = queuedConsentListAdapter.toJson(queue)
        putString(CONSENT_QUEUE, json)
    }
    
    suspend fun getConsentQueue(): List<QueuedConsent> {
        // A missing key, a stored JSON null and malformed JSON all give an empty list, so callers
        // cannot tell a cleared queue from an unreadable one.
        val json = getString(CONSENT_QUEUE) ?: return emptyList()
        return try {
            queuedConsentListAdapter.fromJson(json) ?: emptyList()
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Failed to parse consent queue JSON", e)
            emptyList()
        }
    }
    
    // Configuration Cache
    suspend fun saveConfigurationCache(cache: Map<String, ConfigurationCache>) {
        // Replaces the whole stored map, so any key not in cache is dropped from storage.
        val json = configCacheMapAdapter.toJson(cache)
        putString(CONFIGURATION_CACHE, json)
    }

    suspend fun getConfigurationCache(): Map<String, ConfigurationCache> {
        val json = getString(CONFIGURATION_CACHE) ?: return emptyMap()
        return try {
            configCacheMapAdapter.fromJson(json) ?: emptyMap()
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Failed to parse configuration cache JSON", e)
            emptyMap()
        }
    }
    
    /**
     * Atomically save a configuration cache entry with mutex protection.
     * Prevents race conditions when simultaneous calls try to save different config keys.
     */
    suspend fun saveConfigurationCacheEntry(entry: ConfigurationCache) {
        // Holding the lock across both the read and the write stops two concurrent calls from each
        // reading the same old map, which would let the later write drop the other's entry.
        configCacheMutex.withLock {
            val currentCache = getConfigurationCache().toMutableMap()
            // With stored {"a": A}, an entry whose configKey is "b" gives {"a": A, "b": B}; a
            // later entry with configKey "a" replaces A.
            currentCache[entry.configKey] = entry
            saveConfigurationCache(currentCache)
        }
    }
    
    suspend fun getConfigurationCacheEntry(configKey: String): ConfigurationCache? {
        // Decodes the whole map on every call and returns null when the key is absent or when the
        // stored cache fails to parse.
        return getConfigurationCache()[configKey]
    }

    // Log Queue
    suspend fun saveLogQueue(queue: List<QueuedLogRecord>) {
        // Overwrites the entire queue, so adding one record means reading with getLogQueue,
        // appending, and saving the full list back.
        val json = logQueueListAdapter.toJson(queue)
        putString(LOG_QUEUE, json)
    }

    suspend fun getLogQueue(): List<QueuedLogRecord> {
        val json = getString(LOG_QUEUE) ?: return emptyList()
        return try {
            logQueueListAdapter.fromJson(json) ?: emptyList()
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Failed to parse log queue JSON", e)
            emptyList()
        }
    }
}
