/*
 * Builds the shared sendingList of media for the preview screen, then opens
 * ChatContentInfoActivity at a start index. A 10003 message is previewed alone. Otherwise, every
 * 10002 or 10004 entry in dataList is decoded from its JSON custom data, and the start index is
 * the entry whose msgId matches.
 */
package app.im.helper

import app.im.helper.IMOperationHelper.sendingList
import com.galravan.photonim.imbase.chat.ChatContentInfoActivity
import com.galravan.photonim.imbase.chat.bean.ChatData
import com.galravan.photonim.imbase.model.bean.MultiMediaSendInfo
import app.navigation.logObject
import app.network.Http
import app.util.GsonUtils
import app.util.StringUtils2
import java.util.concurrent.CopyOnWriteArrayList

suspend fun handleMultiMediaPreview(
    chatData: ChatData,
    from: String?,
    dataList: CopyOnWriteArrayList<ChatData>,
    msgId: String?
) {
    val msgType: Int = chatData.customArg1
    // sendingList is shared state that the preview screen reads, so it is emptied first to drop
    // media from an earlier preview.
    sendingList.clear()
    // Type 10003 previews only this message; otherwise the 10002/10004 media of the list are collected
    if (msgType == 10003) {
        val objectJson: String? = StringUtils2.bytesToString(chatData.customData)
        val multiMediaSendInfo: MultiMediaSendInfo? =
            GsonUtils.getInstance().fromJson(objectJson, MultiMediaSendInfo::class.java)
        if (multiMediaSendInfo != null) {
            multiMediaSendInfo.msgType = chatData.customArg1
            // An item is marked remote when its sender differs from from, so a message sent by
            // from gets false.
            multiMediaSendInfo.isRemote = from != chatData.from
            sendingList.add(multiMediaSendInfo)
            if (!sendingList.isEmpty()) {
                ChatContentInfoActivity.open(
                    0,
                    from
                )
            }
        }
    } else {
        // This holds the decoded item of the message with the requested msgId and stays null if no
        // listed message matches.
        var mediaSelectIndex: MultiMediaSendInfo? = null
        for (mediaData in dataList) {
            if (mediaData?.customArg1 == 10002 ||
                mediaData?.customArg1 == 10004
            ) {
                val objectJson: String? = StringUtils2.bytesToString(mediaData.customData)
                val multiMediaSendInfo: MultiMediaSendInfo? =
                    GsonUtils.getInstance().fromJson(objectJson, MultiMediaSendInfo::class.java)
                // Entries whose custom data does not parse are skipped, so they take no slot in
                // the preview.
                if (multiMediaSendInfo != null) {
                    multiMediaSendInfo.msgType = mediaData.customArg1
                    logObject("-----handleMultiMediaPreview---chatData--to---" + (from == mediaData?.to))
                    logObject("-----handleMultiMediaPreview---chatData--from---" + (from == mediaData?.from))
                    multiMediaSendInfo.isRemote = from != mediaData?.from
                    if (mediaData?.msgId == msgId) {
                        mediaSelectIndex = multiMediaSendInfo
                    }
                    sendingList.add(multiMediaSendInfo)
                }
            }
        }

        // The preview starts at 0 unless the requested message was collected. For example, if it
        // was the third decoded item, indexOf gives 2.
        var curIndex = 0
        mediaSelectIndex?.let {
            curIndex = sendingList.indexOf(it)
        }
        logObject("-----handleMultiMediaPreview-----data---${ Http.instance.gson?.toJson(sendingList)}")
        // No preview opens when dataList had no decodable media of the two collected types.
        if (!sendingList.isEmpty()) {
            ChatContentInfoActivity.open(
                curIndex,
                from
            )
        }
    }
}
