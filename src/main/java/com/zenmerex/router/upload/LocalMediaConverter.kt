/*
 * Room type converter that stores a list of LocalMedia as one JSON string column with Gson and
 * rebuilds the list on read. When writing, it skips any field named progressChange or stateChange
 * at any nesting depth, so LiveData holders are never serialized.
 */
package com.zenmerex.router.upload

import androidx.room.TypeConverter
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zenmerex.router.album.LocalMedia
import java.lang.reflect.Type

class LocalMediaConverter {
    @TypeConverter
    fun mediaEntityFromString(value: String): List<LocalMedia> {
        // An empty column gives an empty list without calling Gson.
        if (value.isEmpty()) {
            return arrayListOf()
        }
        // TypeToken keeps the generic element type, so Gson builds LocalMedia objects rather than
        // maps.
        val listType: Type = object : TypeToken<List<LocalMedia?>?>() {}.type
        val builder = Gson()
        return builder.fromJson(value, listType)
    }

    @TypeConverter
    fun storeMediaEntityToString(list: List<LocalMedia>): String {
        val builder = GsonBuilder()
        builder.setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?): Boolean {
                return (f?.name == "progressChange" || f?.name == "stateChange")
            }

            override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                return false
            }
        })
        val gson = builder.create()
        return gson.toJson(list)
    }
}
