/*
 * Room type converter that turns a list of MediaPostEntity into a JSON string and back with Gson.
 * Writing drops the progressChange and stateChange fields inherited from PostEntity. After a read
 * those fields may be null, and PostEntity's getters rebuild them on first access.
 */
package com.zenmerex.router.upload

import androidx.room.TypeConverter
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class MediaEntityConverter {
    @TypeConverter
    fun mediaEntityFromString(value: String): List<MediaPostEntity> {
        // An empty column gives an empty list instead of being parsed.
        if (value.isEmpty()) {
            return arrayListOf()
        }
        val listType: Type = object : TypeToken<List<MediaPostEntity?>?>() {}.type
        val builder = Gson()
        return builder.fromJson(value, listType)
    }

    @TypeConverter
    fun storeMediaEntityToString(list: List<MediaPostEntity>): String {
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
