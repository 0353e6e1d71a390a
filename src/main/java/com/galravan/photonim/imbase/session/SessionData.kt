package com.galravan.photonim.imbase.session

import com.galravan.photon.im.PhotonIMSession
import com.galravan.photon.im.messagebody.PhotonIMCustomBody
import com.galravan.photonim.imbase.chat.bean.FavoriteMsgInfo
import com.galravan.photonim.imbase.chat.bean.TextMsgInfo
import com.galravan.photonim.imbase.model.bean.GroupSysMsg40001
import com.galravan.photonim.imbase.utils.dbhelper.group.GroupInfoL
import com.google.gson.Gson

/**
 * One conversation of the session list. chatType 1 is one to one, 2 a group; type says how the
 * list shows it: 0 a user, 1 a group, 3 a favorite invite waiting for an answer, 8 the platform's
 * own account. The other side's name and avatar (or the group) are filled in by the list.
 */
class SessionData(
    var chatType: Int,
    var chatWith: String,
    var type: Int,
    var unreadCount: Int,
    var lastMsgId: String,
    var lastMsgFr: String,
    var lastMsgTime: Long,
    var lastMsgStatus: Int,
    var lastMsgContent: String?,
    var lastMsgData: String?
) {
    var icon: String? = null
    var nickName: String? = null
    var isMute = false
    var groupInfo: GroupInfoL? = null
    var lastMsgFrName: String? = null

    companion object {
        /** The uid of the platform's own account (feedback and notices). */
        const val PLATFORM_UID = "10000"

        fun from(session: PhotonIMSession): SessionData {
            val last = session.lastMessage
            val body = last.body as? PhotonIMCustomBody
            val data = body?.data?.let { String(it) }
            val type = when {
                session.chatType == 2 -> 1
                session.chatWith == PLATFORM_UID -> 8
                body?.arg1 == 20001 && runCatching { Gson().fromJson(data, FavoriteMsgInfo::class.java).inviteStatus == "2" }.getOrDefault(false) -> 3
                else -> 0
            }
            return SessionData(
                session.chatType, session.chatWith, type, session.unreadCount, last.id, last.from.orEmpty(),
                last.time, last.status, preview(body?.arg1 ?: 0, data, last.body?.srcDescription), data
            )
        }

        /**
         * What the list shows of the last message.
         */
        private fun preview(kind: Int, data: String?, description: String?): String? {
            val gson = Gson()
            return runCatching {
                when (kind) {
                    10001 -> gson.fromJson(data, TextMsgInfo::class.java).text
                    10002 -> "[图片]"
                    10003 -> "[视频]"
                    10004 -> "[动图]"
                    20001, 20006 -> gson.fromJson(data, FavoriteMsgInfo::class.java).title
                    in 20002..20005 -> "[分享]"
                    40001, 40002, 50001 -> gson.fromJson(data, GroupSysMsg40001::class.java).text
                    else -> description
                }
            }.getOrDefault(description)
        }
    }
}
