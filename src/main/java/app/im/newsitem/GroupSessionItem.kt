package app.im.newsitem

import com.galravan.photonim.imbase.session.SessionData

/**
 * A group in the session list: the group's avatar and title, and in front of the last message
 * the name of the one who took it back.
 */
class GroupSessionItem(sessionData: SessionData) : SessionNewsItem(sessionData) {

    override fun avatar(): String? = mSessionData.icon ?: mSessionData.groupInfo?.avatar_url

    override fun title(): String? = mSessionData.groupInfo?.title ?: mSessionData.chatWith

    override fun content(): String? =
        if (mSessionData.lastMsgStatus == 1 && !mSessionData.lastMsgFrName.isNullOrEmpty()) {
            "${mSessionData.lastMsgFrName}: ${mSessionData.lastMsgContent.orEmpty()}"
        } else {
            mSessionData.lastMsgContent
        }

    override fun muted(): Boolean = mSessionData.groupInfo?.muted == true
}
