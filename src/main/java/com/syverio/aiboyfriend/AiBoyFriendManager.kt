package com.syverio.aiboyfriend

import app.util.AppContextHolder
import com.google.gson.JsonElement
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The companion's settings, from the "ai" object of the app config, and the local copies of its
 * H5 figure pages.
 */
object AiBoyFriendManager {
    val initFinished = AtomicBoolean(false)

    /** The figure page, loaded with the companion's model_query. */
    @Volatile
    private var figureUrl: String = ""

    /** Milliseconds a said line stays per character, and after it ends. */
    @Volatile
    var aiBFMsgTxtDelayTime = 150L

    @Volatile
    var aiBFShowTxtDelayTimeDismiss = 2000L

    /** The H5 page each bottom tab of the chat opens, by tab key. */
    val tabUrls = mutableMapOf<String, String>()

    fun init() {
        File(cacheRoot()).mkdirs()
        initFinished.set(true)
    }

    fun updateConfig(model: JsonElement?) {
        val ai = model?.takeIf { it.isJsonObject }?.asJsonObject ?: return
        ai.get("h5_url")?.takeIf { it.isJsonPrimitive }?.let { figureUrl = it.asString }
        ai.get("msg_txt_delay_time")?.takeIf { it.isJsonPrimitive }?.let { aiBFMsgTxtDelayTime = it.asLong }
        ai.get("show_txt_dismiss_time")?.takeIf { it.isJsonPrimitive }?.let { aiBFShowTxtDelayTimeDismiss = it.asLong }
        ai.get("tab_urls")?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.forEach { (key, url) ->
            tabUrls[key] = url.asString
        }
    }

    fun getH5Url(): String = figureUrl

    /** The local copy of an H5 page when one was saved, else the page itself. */
    fun getH5Path(h5Path: String): String {
        val local = File(getCachePath(h5Path), "index.html")
        return if (local.isFile) "file://" + local.absolutePath else h5Path
    }

    /** Where the local copy of an H5 page is kept: one folder a page. */
    fun getCachePath(h5Path: String): String =
        cacheRoot() + File.separator + Integer.toHexString(h5Path.substringBefore('?').hashCode())

    private fun cacheRoot() = AppContextHolder.getContext().cacheDir.absolutePath + File.separator + "ai_bf_h5"
}
