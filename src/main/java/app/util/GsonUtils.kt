package app.util

import com.google.gson.Gson

/**
 * The app's shared Gson for the chat's message payloads.
 */
object GsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun getInstance(): Gson = gson
}
