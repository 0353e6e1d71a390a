/*
 * Reconciles multimedia chat messages with the state of their media uploads, and broadcasts each
 * outcome on the EventBus as a ChatDataWrapper carrying a numeric code. handleLocalChatDataList
 * walks stored messages off the calling thread and parses the MultiMediaSendInfo JSON kept in each
 * message's customData. It registers each message still lacking a guid with ChatDataManager under
 * its uploadId, then checks the provider's current upload record for it. updateAndSendMsg is
 * driven by an MURecord for one uploadId: it looks up the messages registered under that id and,
 * per message, marks failure, sends once a guid exists, or rewrites the stored progress. Every
 * path that changes the info re-serializes it into customData and sets customDataSize to the same
 * byte count.
 */
package app.chat.helper

import android.text.TextUtils
import app.log.DebugLog
import app.network.Http
import app.util.GsonUtils
import app.util.NetworkUtils
import app.util.StringUtils2
import com.galravan.photonim.imbase.chat.bean.ChatData
import com.galravan.photonim.imbase.model.bean.MultiMediaSendInfo
import com.galravan.photonim.imbase.utils.event.ChatDataWrapper
import com.zenmerex.router.im.IImMediaUploadProvider
import com.zenmerex.router.im.MURecord
import com.zenmerex.router.loadServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds no instance state; all behaviour lives in the companion object and is called statically.
 */
class ChatHelper {

    companion object {
        private const val TAG = "ChatHelper"
        fun getTag(): String? {
            return TAG
        }

        /**
         * Posts at most one event per call: 2000 with a failure text for state 3, or 1777 after
         * writing the record's guid and 100 progress into customData. Otherwise it posts 1666 with
         * the record's uploadId copied onto the message. Nothing is posted when chatData or the
         * record is null.
         */
        private fun dispatchFetchMultiMediaState(
            uploadFor: String,
            chatData: ChatData?,
            multiUploadInfo: MultiMediaSendInfo
        ) {
            if (chatData == null) return
            // The provider lookup yields null both when the query returns null and when its value
            // is null, and both mean no event.
            val murecord = loadServer(
                IImMediaUploadProvider::class.java
            ).query(uploadFor)?.value
            if (murecord != null) {
                val state: Int = murecord.state
                var msg="--handleFetchMultiMediaState----${Http.instance.gson?.toJson(murecord)}"
                DebugLog.log(msg)
                // state 3: upload failed
                if (state == 3) {
                    EventBus.getDefault().post(
                        ChatDataWrapper(
                            chatData,
                            2000,
                            "上传失败"
                        )
                    )
                    return
                }else{
                    // state 2: upload finished
                    if (multiUploadInfo.guid.isNullOrEmpty() && state == 2) {
                        val dataGUid: String? = murecord.guid
                        if (!dataGUid.isNullOrEmpty()) {
                            multiUploadInfo.guid = dataGUid
                            multiUploadInfo.uploadProgress = 100f
                            val customData = Http.instance.gson?.toJson(multiUploadInfo)
                            if (!customData.isNullOrEmpty()) {
                                // customData and customDataSize are written together so the stored
                                // size always equals the new byte length.
                                chatData.customData = customData.toByteArray()
                                chatData.customDataSize=customData.toByteArray().size
                                EventBus.getDefault().post(
                                    ChatDataWrapper(
                                        chatData,
                                        1777,
                                        ""
                                    )
                                )
                            }
                        }
                        // This return also fires when the record is in state 2 but carries no
                        // guid, so such a message gets no event at all.
                        return

                    }
                }
                // Reached for any state other than 3 and the handled state-2 case, for example an
                // upload still in progress.
                chatData.uploadId= murecord.uploadId
                EventBus.getDefault().post(
                    ChatDataWrapper(
                        chatData,
                        1666,
                        ""
                    )
                )
            }

        }

        /**
         * Runs in GlobalScope on the IO dispatcher, so the caller returns at once and the job is
         * not tied to any lifecycle. Iterating a CopyOnWriteArrayList walks a snapshot, so changes
         * made elsewhere during the loop are not seen.
         */
        fun handleLocalChatDataList(chatDataList: CopyOnWriteArrayList<ChatData>) {
            GlobalScope.launch(Dispatchers.IO) {
                for (chatData in chatDataList) {
                    // only multimedia messages carry upload info
                    if (chatData.customArg1 == 10003 ||
                        chatData.customArg1 == 10002 ||
                        chatData.customArg1 == 10004
                    ) {
                        val text = StringUtils2.bytesToString(chatData.customData)
                        val mediafile =
                            GsonUtils.getInstance().fromJson(
                                text,
                                MultiMediaSendInfo::class.java
                            )
                        // A guid means the upload already finished, so the message needs no
                        // tracking.
                        if (!mediafile.guid.isNullOrEmpty()) {
                            continue
                        }
                        if (mediafile.uploadId.isNullOrEmpty()) continue
                        // This registration is what lets updateAndSendMsg later find the message
                        // by its uploadId.
                        ChatDataManager.getInstance().saveChatData(mediafile.uploadId, chatData)
                        dispatchFetchMultiMediaState(
                            mediafile.uploadId,
                            chatData,
                            mediafile
                        )
                    }
                }
            }
        }

        /**
         * Returns silently unless uid, chatWith and the record's uploadId are all non-empty. The
         * per-message work runs asynchronously on the Default dispatcher.
         */
        fun updateAndSendMsg(
            mChatData: ChatData,
            mMURecord: MURecord,
            payloadType: Int,
            uid: String,
            chatWith: String,
            mChatModel: ChatModel
        ) {
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(chatWith)) return
            DebugLog.log("------updateAndSendMsg----"+Http.instance.gson!!.toJson(mMURecord))
            val uploadFor = mMURecord.uploadId
            if (TextUtils.isEmpty(uploadFor)) {
                return
            }
            GlobalScope.launch(Dispatchers.Default) {
                val mChatDataList =
                    ChatDataManager.getInstance().getChatDataList(uploadFor)
                if (mChatDataList != null) {
                    for (item in mChatDataList) {
                        // Checked before each item: when offline, the current item gets a -1 event
                        // and the remaining items are skipped entirely.
                        if (!NetworkUtils.isNetworkConnected()) {
                            EventBus.getDefault().post(
                                ChatDataWrapper(
                                    item,
                                    -1,
                                    null
                                )
                            )
                            return@launch
                        }
                        val executor = StringUtils2.bytesToString(item.customData)
                        // A null parse result ends the whole loop, not just this item.
                        val info =
                            GsonUtils.getInstance().fromJson(executor, MultiMediaSendInfo::class.java)
                                ?: return@launch
                        // State and guid come from the single record, so every item in the list is
                        // judged against the same values.
                        val uploadState = mMURecord.state
                        val dataGUid: String? = mMURecord.guid
                        // state 3: upload failed
                        if (uploadState == 3) {
                            DebugLog.log(getTag() + "---updateAndSendMsg-------上传失败")
                            // The stored message status is set to 3 before listeners hear of the
                            // failure.
                            mChatModel.updateMsgStatus(
                                item.chatType,
                                item.chatWith,
                                item.msgId,
                                3
                            )
                            EventBus.getDefault().post(
                                ChatDataWrapper(
                                    item,
                                    2000,
                                    "上传失败"
                                )
                            )
                            continue
                        }else if (uploadState== 2){
                            // state 2: upload finished
                            if (!TextUtils.isEmpty(dataGUid)) {
                                // A state-2 item with an empty mimeType, or a record without a
                                // guid, gets no event and is not sent.
                                if (!TextUtils.isEmpty(info.mimeType)) {
                                    DebugLog.log("${getTag()}---updateAndSendMsg----${Http.instance.gson?.toJson(info.mimeType)}")
                                    info.guid = dataGUid
                                    info.uploadProgress = 100f
                                    DebugLog.log("${getTag()}---guid----${info.guid}")
                                    val ct = Http.instance.gson!!.toJson(info)

                                    item.customData = ct.toByteArray()
                                    item.customDataSize =
                                        ct.toByteArray().size
                                    // Listeners see the updated customData with the guid before
                                    // the message is handed to sendMessage.
                                    EventBus.getDefault().post(
                                        ChatDataWrapper(
                                            item,
                                            1999,
                                            null
                                        )
                                    )
                                    mChatModel.sendMessage(item, null)
                                    // The sent item is registered again under the same uploadId
                                    // via addChatData.
                                    ChatDataManager.getInstance().addChatData(uploadFor, item)
                                }
                            }
                            continue
                        }

                        // For states other than 2 and 3, a record that already has a guid still
                        // triggers the same send path as state 2.
                        if (!TextUtils.isEmpty(dataGUid)) {
                            if (!TextUtils.isEmpty(info.mimeType)) {
                                DebugLog.log("${getTag()}---updateAndSendMsg----${Http.instance.gson?.toJson(info.mimeType)}")
                                info.guid = dataGUid
                                info.uploadProgress = 100f
                                DebugLog.log("${getTag()}---guid----${info.guid}")
                                val ct = Http.instance.gson!!.toJson(info)
                                item.customData = ct?.toByteArray()
                                item.customDataSize =
                                    ct.toByteArray().size
                                EventBus.getDefault().post(
                                    ChatDataWrapper(
                                        item,
                                        1999,
                                        null
                                    )
                                )
                                mChatModel.sendMessage(item, null)
                                ChatDataManager.getInstance().addChatData(uploadFor, item)
                            }
                            continue
                        }

                        // State 0 forces progress to -1 on the caller's record object itself, so
                        // the change is visible outside this method. Example: state 0 with
                        // progress 35 stores uploadProgress -1.
                        if (mMURecord.state == 0) {
                            mMURecord.progress = -1f
                        }
                        // Any other state copies the record's progress unchanged; for example,
                        // state 1 with progress 42.5 stores 42.5, and a 1999 event follows.
                        info.uploadProgress = mMURecord.progress
                        // When serialization yields null, customData stays as it was and no
                        // progress event is posted.
                        val customData = Http.instance.gson?.toJson(info)
                        if (customData != null) {
                            item.customData = customData.toByteArray()
                            item.customDataSize = customData.toByteArray().size
                            DebugLog.log(getTag() + "---uploadProgress----" + customData)
                            EventBus.getDefault().post(
                                ChatDataWrapper(
                                    item,
                                    1999,
                                    null
                                )
                            )
                        }


                    }
                }

            }
        }
    }

}
