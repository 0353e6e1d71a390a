package com.zenmerex.router.h5

import com.zenmerex.router.IProtocol
import org.json.JSONObject

/**
 * Carries a notification that a web page posts to the screens listening for it.
 */
interface IH5PostNotification : IProtocol {
    fun postNotification(info: JSONObject)
}
