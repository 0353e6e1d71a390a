package com.zenmerex.router.scheme

import android.net.Uri

/**
 * Reads the parts of a link: the host that picks a scheme action, its query parameters, and the
 * address without its query.
 */
object UrlParse {

    /**
     * "handsome://board?id=1" gives "board"; a link that does not start with schemeStart gives "".
     */
    fun getUrlHost(schemeStart: String, url: String): String {
        if (!url.startsWith(schemeStart)) return ""
        return Uri.parse(url).host.orEmpty()
    }

    /**
     * "handsome://topic?id=1&source=post" gives {id=1, source=post}, in the order of the link.
     */
    fun getUrlParams(url: String): MutableMap<String, String> {
        val params = linkedMapOf<String, String>()
        // Only %XX escapes are decoded; a "+" stays a "+", as base64 values need.
        url.substringAfter('?', "").split('&').forEach { pair ->
            if (pair.isNotEmpty()) {
                params[Uri.decode(pair.substringBefore('='))] = Uri.decode(pair.substringAfter('=', ""))
            }
        }
        return params
    }

    /**
     * "https://a.example/b/c.jpg?sign=1" gives "https://a.example/b/c.jpg".
     */
    fun getUrlHostAndPath(url: String?): String? = url?.substringBefore('?')
}
