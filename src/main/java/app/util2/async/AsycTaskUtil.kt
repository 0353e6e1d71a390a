package app.util2.async

import android.os.AsyncTask

/**
 * The async tasks running, by key, so that they can be cancelled by key.
 */
class AsycTaskUtil private constructor() {
    val taskMap: MutableMap<String, AsyncTask<*, *, *>> = java.util.concurrent.ConcurrentHashMap()

    fun cancel(key: String) {
        taskMap[key]?.cancel(true)
    }

    companion object {
        private val instance = AsycTaskUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
