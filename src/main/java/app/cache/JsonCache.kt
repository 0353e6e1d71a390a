/*
 * Process-wide holder for a single parsed JSON tree, marked volatile so every thread sees the
 * latest assignment.
 */
package app.cache

import com.google.gson.JsonElement

object JsonCache {
    @Volatile
    var json: JsonElement? = null
}
