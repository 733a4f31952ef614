package ai.zenverex.sdk.data.local.entity

/**
 * Configuration cache entity for storing SDK configuration
 */
data class ConfigurationCache(
    val configKey: String,
    
    val configValue: String,
    
    val version: String,
    
    val lastUpdated: Long = System.currentTimeMillis()
)
