/*
 * Asks the server to withdraw one message in a chat. A nonzero ec shows the server's em as a
 * toast, and success shows nothing.
 */
package app.im.helper

import app.network.Http
import app.toast.ToastUtils

class GroupMasterRevertJob(
    private val chatId: String,
    private val messageId: String
) {

    suspend fun run() {
        Http.instance.createService(IMOperationHelper.ImApi::class.java)
            .withdrawMessage(chatId, messageId).apply {
                if (ec != 0) {
                    ToastUtils.showToastCatching(em)
                }
            }
    }
}
