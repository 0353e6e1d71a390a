/*
 * Replaces the custom data of a stored message, found by conversation type, conversation id and
 * message id, and writes it back. Missing ids or no matching message leave the database untouched.
 */
package app.im.helper

import com.galravan.photon.im.PhotonIMDatabase
import com.galravan.photon.im.messagebody.PhotonIMCustomBody

suspend fun handleSqlData(converType: Int, converId: String?, msgId: String?, data: String) {
    if (converId.isNullOrEmpty() || msgId.isNullOrEmpty()) return
    val message = PhotonIMDatabase.getInstance().findMessage(converType, converId, msgId)
    if (message != null) {
        val body = message.body
        val customBody = body as? PhotonIMCustomBody
        // The string is stored as bytes in Kotlin's default UTF-8 encoding.
        customBody?.data = data.toByteArray()
        message.body = customBody
        PhotonIMDatabase.getInstance().updateMessage(message)
    }
}
