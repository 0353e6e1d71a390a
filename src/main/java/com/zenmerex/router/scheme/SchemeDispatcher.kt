/*
 * Routes scheme strings to listeners registered by host name. Each dispatch runs on a background
 * coroutine: it extracts the host after schemeStart, checks the shared map, then calls the
 * listener on the main dispatcher with parameters that are either parsed from the string or
 * supplied by the caller. The map is filled once, when the object initializes.
 */
package com.zenmerex.router.scheme

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SchemeDispatcher {

    const val schemeStart = "handsome://"
    var schemeActionHashMap = ConcurrentHashMap<String, SchemeActionListener>()

    init {
        // Entries are moved here and the source map is cleared, so dispatch looks only at this
        // map.
        schemeActionHashMap.putAll(SchemeActionParams.schemeActionMap)
        SchemeActionParams.schemeActionMap.clear()
    }

    interface SchemeActionListener {
        fun onAction(map: Map<String, String>)
    }

    fun dispatch(schemeStr: String) {
        GlobalScope.launch(Dispatchers.Default) {
            val hostStr = UrlParse.getUrlHost(schemeStart, schemeStr)
            if (schemeStr.isNotEmpty() && hostStr.isNotEmpty()) {
                if (schemeActionHashMap.containsKey(hostStr)) {
                    val params: Map<String, String> = UrlParse.getUrlParams(schemeStr)
                    withContext(Dispatchers.Main) {
                        // The listener is looked up again here; the null-safe call skips it if it
                        // was removed after the containsKey check.
                        schemeActionHashMap[hostStr]?.onAction(params)
                    }
                }
            }
        }
    }

    /**
     * This works like the single-argument dispatch, but the caller's params are passed through
     * unchanged instead of being parsed from schemeStr.
     */
    fun dispatch(schemeStr: String, params: Map<String, String>) {
        GlobalScope.launch(Dispatchers.Default) {
            val hostStr = UrlParse.getUrlHost(schemeStart, schemeStr)
            if (schemeStr.isNotEmpty() && hostStr.isNotEmpty()) {
                if (schemeActionHashMap.containsKey(hostStr)) {
                    params?.let {
                        withContext(Dispatchers.Main) {
                            schemeActionHashMap[hostStr]?.onAction(it)
                        }
                    }
                }
            }
        }
    }
}
