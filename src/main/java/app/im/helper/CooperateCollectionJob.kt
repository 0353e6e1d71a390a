/*
 * Fetches a group's cooperate list from the IM API. Only when the call returns ec 0 with a
 * non-null list does it wrap the creators, the given chat data and the position into a
 * FavoriteCooperateInfo. A null group id ends the job before any request is made.
 */
package app.im.helper

import app.network.Http
import com.galravan.photonim.imbase.chat.bean.ChatData
import com.galravan.photonim.imbase.chat.bean.FavoriteCooperateInfo
import com.zenmerex.router.collection.CooperateListInfo
import com.zenmerex.router.collection.Creator

class CooperateCollectionJob(
    private val groupId: String?,
    private val chatData: ChatData?,
    private val position: Int
) {
    suspend fun run() {
        if (groupId == null) return
        val res = Http.instance.createService(IMOperationHelper.ImApi::class.java).fetchCooperateList(groupId)
        if (res.ec == 0) {
            val info: CooperateListInfo? = res.data
            if (info?.lists != null) {
                val favor = FavoriteCooperateInfo()
                favor.lists = info.lists!!.toTypedArray<Creator>()
                favor.mChatData = chatData
                favor.position = position

                // postValue lets run be called off the main thread; if several posts happen before
                // dispatch, observers see only the latest one.
                IMOperationHelper.cooperateLiveData.postValue(favor)
            }
        }
    }
}
