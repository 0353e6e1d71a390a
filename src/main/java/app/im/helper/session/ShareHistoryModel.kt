package app.im.helper.session

import androidx.lifecycle.MutableLiveData
import com.galravan.photon.im.PhotonIMDatabase
import com.galravan.photonim.imbase.session.SessionData
import com.zenmerex.im.GroupChatUtils
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import im.session.history.HistoryLoader

/**
 * The conversations of the signed-in user, from the IM store, latest first.
 */
class ShareHistoryModel : HistoryLoader() {

    interface SessionLoadCallback {
        fun onLoaded(sessionDataList: MutableList<SessionData>)
        fun onFinished()
        fun onError(throwable: Throwable)
    }

    override fun loadLocalHostoryMsg(callback: LocalHistoryCallback) {
        callback.onLocalLoaded(sessions(0, Int.MAX_VALUE))
    }

    /**
     * The IM client keeps the store in step with the server, so the remote history is the store's.
     */
    override fun loadHistoryFromRemote(callback: RemoteHistoryCallback) {
        callback.onRemoteLoaded(sessions(0, Int.MAX_VALUE))
    }

    /**
     * Hands on up to PAGE sessions from pageStart; loadingValue tells whether more follow.
     */
    fun loadPage(pageStart: Int, loadingValue: MutableLiveData<Boolean>, callback: SessionLoadCallback) {
        try {
            val page = sessions(pageStart, PAGE + 1)
            loadingValue.postValue(page.size > PAGE)
            callback.onLoaded(page.take(PAGE).toMutableList())
            callback.onFinished()
        } catch (e: RuntimeException) {
            callback.onError(e)
        }
    }

    fun deleteSession(data: SessionData, onDeleted: () -> Unit) {
        PhotonIMDatabase.getInstance().deleteSession(data.chatType, data.chatWith, true)
        refreshUnreadCount { }
        onDeleted()
    }

    fun clearUnread(chatType: Int, chatWith: String, count: Int) {
        PhotonIMDatabase.getInstance().updateSessionUnreadCount(chatType, chatWith, count)
        refreshUnreadCount { }
    }

    /**
     * Counts the unread messages of all sessions again and tells the main screen's badge.
     */
    fun refreshUnreadCount(callback: (Int) -> Unit) {
        val count = PhotonIMDatabase.getInstance().totalUnreadCount
        loadServer(IIm::class.java).fetchAllUnReadCount().postValue(count)
        callback(count)
    }

    /**
     * Sessions from start, the groups pinned to the top first.
     */
    private fun sessions(start: Int, count: Int): MutableList<SessionData> =
        PhotonIMDatabase.getInstance().findSessionList(start, count).map { SessionData.from(it) }
            .sortedByDescending { it.chatType == 2 && GroupChatUtils.getTop(it.chatWith) }.toMutableList()

    companion object {
        const val PAGE = 1000
    }
}
