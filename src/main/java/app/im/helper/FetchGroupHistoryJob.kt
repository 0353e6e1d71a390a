/*
 * Downloads a group's message history from the server and converts each returned record into a
 * group-chat PhotonIMMessage with a custom body. It saves them in one batch to the local IM
 * database. Once a response arrives, the number saved is posted to the IIm fetchGroupHistory
 * LiveData, resolved through the given scope; that number is zero on failure or an empty list. A
 * failed response also shows a toast.
 */
package app.im.helper

import com.galravan.photon.im.PhotonIMDatabase
import com.galravan.photon.im.PhotonIMMessage
import com.galravan.photon.im.messagebody.PhotonIMCustomBody
import com.galravan.photonim.imbase.chat.bean.ChatData
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import app.navigation.logObject
import app.network.Http
import app.toast.ToastUtils
import app.util.BytesCodec
import group.history.api.GroupHistoryApi
import kotlinx.coroutines.CoroutineScope

class FetchGroupHistoryJob(
    private val groupId: String,
    private val chatData: ChatData?,
    private val scope: CoroutineScope
) {

    suspend fun run() {
        logObject("---handleFetchGroupHistory--launch-")
        val params = mutableMapOf<String, String>()
        params["group_id"] = groupId
        // With chat data, the request asks for times from 0 up to that chat's time; without it,
        // only the group id is sent.
        chatData?.let {
            params["endTimeStamp"] = it.time.toString()
            params["startTimeStamp"] = "0"
        }
        Http.instance.createService(GroupHistoryApi::class.java)
            .fetchGroupHistory(params)
            .run {
                if (ec == 0) {
                    logObject("---handleFetchGroupHistory--res-0")
                    val messageList = arrayListOf<PhotonIMMessage>()
                    // A null data or msgs skips the loop, leaving the list empty so that 0 is
                    // posted.
                    this.data?.msgs?.forEach { msg ->
                        logObject("---handleFetchGroupHistory---${Http.instance.gson?.toJson(msg)}")
                        // Each record's data holds the fields used to build the custom body below.
                        val map = msg.data
                        val message = PhotonIMMessage()
                        message.to = msg.to
                        message.from = msg.fr
                        message.chatWith = groupId
                        // chat type 2 is a group chat
                        message.chatType = 2
                        message.id = msg.id
                        message.time = msg.time
                        message.messageType = 1
                        message.msgAtList = msg.atList
                        message.atType = msg.atType
                        val customBody = PhotonIMCustomBody()
                        customBody.srcDescription = "这是一个自定义消息呀"
                        customBody.arg1 = map.arg1
                        customBody.arg2 = map.arg2
                        // The record's data is decoded to bytes by BytesCodec before it is stored
                        // in the body.
                        customBody.data = BytesCodec.decode(map.data)
                        customBody.size = map.size
                        message.body = customBody
                        messageList.add(message)
                    }
                    if (messageList.isNotEmpty()) {
                        // All converted messages are written in a single call keyed by chat type 2
                        // and the group id.
                        PhotonIMDatabase.getInstance()
                            .saveOrUpdateMessageBatch(2, groupId, messageList)
                        logObject("---handleFetchGroupHistory--count--${messageList.size}")
                        // Observers receive the saved count; for example, 20 returned records post
                        // 20.
                        loadServer(scope, IIm::class.java).fetchGroupHistory().postValue(messageList.size)
                    } else {
                        loadServer(scope, IIm::class.java).fetchGroupHistory().postValue(0)
                    }
                } else {
                    logObject("---handleFetchGroupHistory--res-不是0")
                    loadServer(scope, IIm::class.java).fetchGroupHistory().postValue(0)
                    // A non-empty em from the server is shown; a null or empty em falls through to
                    // the fixed fallback text.
                    em.takeIf { !it.isNullOrEmpty() }?.apply {
                        ToastUtils.showToastCatching(em)
                    } ?: kotlin.run {
                        ToastUtils.showToastCatching("获取群消息失败，请稍后再试哦~")
                    }
                }
            }
    }
}
