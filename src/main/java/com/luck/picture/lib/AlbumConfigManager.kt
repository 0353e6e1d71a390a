/*
 * Keeps non-empty config strings in a concurrent map keyed by a Long, added, read and removed by
 * key.
 */
package com.luck.picture.lib

import java.util.concurrent.ConcurrentHashMap

object AlbumConfigManager {
    @Volatile
    var configHashMap = ConcurrentHashMap<Long, String>()

    fun saveConfig(hashCode: Long, config: String?) {
        // Null and empty strings are dropped without touching the map.
        config ?: return
        if (config.isEmpty()) return
        // The first save for a key wins; a later save leaves the stored string until deleteConfig
        // removes it.
        if (!configHashMap.containsKey(hashCode)) {
            configHashMap[hashCode] = config
        }
    }

    fun fetchConfig(hashCode: Long): String? {
        return configHashMap[hashCode]
    }

    fun deleteConfig(hashCode: Long) {
        if (configHashMap.containsKey(hashCode)) {
            configHashMap.remove(hashCode)
        }
    }
}
