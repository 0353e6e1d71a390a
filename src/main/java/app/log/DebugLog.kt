package app.log

import android.util.Log
import com.google.gson.Gson
import org.json.JSONObject

/** The app's debug log, under one tag. Callers know it by several names, hence the aliases. */
object DebugLog {
    private const val TAG = "DebugLog"

    @JvmStatic fun log(msg: Any?) { Log.d(TAG, msg.toString()) }
    @JvmStatic fun d(msg: Any?) = log(msg)
    @JvmStatic fun i(msg: Any?) = log(msg)
    @JvmStatic fun info(msg: Any?) = log(msg)
    @JvmStatic fun debug(msg: Any?) = log(msg)
    @JvmStatic fun print(msg: Any?) = log(msg)
    @JvmStatic fun logText(msg: Any?) = log(msg)

    /** Objects are written as JSON, text as it is. */
    @JvmStatic fun logObject(msg: Any?) = log(if (msg is CharSequence) msg else Gson().toJson(msg))
    @JvmStatic fun logValue(msg: Any?) = logObject(msg)

    /** Indented, when [json] is a JSON object. */
    @JvmStatic fun json(json: String?) = log(runCatching { JSONObject(json!!).toString(2) }.getOrDefault(json))
}

fun log(msg: Any?) = DebugLog.log(msg)
fun String.log() = DebugLog.log(this)
