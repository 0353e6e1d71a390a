package app.util

import com.galravan.photonim.imbase.session.SessionData
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer

/**
 * What the pages learn when the session list changes: the unread badge counts the sessions'
 * unread messages.
 */
object PageConfig {
    fun refreshSessions(sessions: List<SessionData>?) {
        loadServer(IIm::class.java).fetchAllUnReadCount().postValue(sessions.orEmpty().sumOf { it.unreadCount })
    }
}
