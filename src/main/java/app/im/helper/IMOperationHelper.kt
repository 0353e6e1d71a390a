/*
 * A singleton of IM helpers that hands group changes, user saves, message updates and server calls
 * off to coroutines, shapes views' outlines and sizes, and routes to user pages. Results come back
 * by two channels: invite replies are posted to favoriteInviteLiveData, and proxy-send outcomes go
 * out on EventBus as ChatDataWrapper. A failed proxy send is also marked in PhotonIMDatabase. The
 * LiveData fields and sendingList are process-wide mutable state shared by any caller of this
 * object.
 */
package app.im.helper

import android.graphics.Outline
import android.text.TextUtils
import android.view.View
import android.view.ViewOutlineProvider
import androidx.lifecycle.MutableLiveData
import app.navigation.logJson
import app.network.Http
import app.util.GsonUtils
import app.util.ResourceUtils
import app.util.StringUtils
import collection.api.CollectionApi2a as CollectionApi2
import com.galravan.photon.im.PhotonIMDatabase
import com.galravan.photon.im.PhotonIMMessage
import com.galravan.photon.im.messagebody.PhotonIMCustomBody
import com.galravan.photonim.imbase.R
import com.galravan.photonim.imbase.chat.bean.ChatData
import com.galravan.photonim.imbase.chat.bean.FavoriteCooperateInfo
import com.galravan.photonim.imbase.model.bean.MultiMediaSendInfo
import com.google.gson.JsonElement
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.collection.CooperateListInfo
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.concurrent.CopyOnWriteArrayList
import com.galravan.photonim.imbase.chat.bean.GroupMasterRevertInfo
import com.galravan.photonim.imbase.model.bean.FavoriteInviteRes
import com.galravan.photonim.imbase.utils.event.ChatDataWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.util.UUID

/**
 * 方法帮助类
 */
object IMOperationHelper {

    /**
     * Receives one FavoriteInviteRes for each non-null reply in handleCooperateInvite. postValue
     * lets the background coroutine publish it, so an observer that is slow to run may see only
     * the latest of several replies.
     */
    val favoriteInviteLiveData = MutableLiveData<FavoriteInviteRes>()

    /** The co-managers of a favorite an invite in the chat is about. */
    val cooperateLiveData = MutableLiveData<FavoriteCooperateInfo>()

    /** The media the chat's full-screen viewer shows, in order. */
    val sendingList = CopyOnWriteArrayList<MultiMediaSendInfo>()

    /**
     * A Retrofit service whose suspend calls send their arguments as form fields in a POST body.
     */
    interface ImApi {
        @FormUrlEncoded
        @POST("/v1/collection/admin/lists")
        suspend fun fetchCooperateList(@Field("collection_id") collectionId: String): BaseModel<CooperateListInfo>

        /** The owner or an admin of a group takes back a member's message. */
        @FormUrlEncoded
        @POST("/v1/group/msg/withdraw")
        suspend fun withdrawMessage(@Field("group_id") groupId: String, @Field("msg_id") msgId: String): BaseModel<JsonElement?>
    }

    /** Applies a group change to the stores (HandleGroupChange). */
    @JvmStatic
    fun handleGroupChange(action: IMGroupChange.Action, element: IMGroupChange.Element, entity: MGCEntity) {
        // The caller does not wait: it returns before the change is applied.
        GlobalScope.launch(Dispatchers.IO) {
            // The fully qualified name calls the top-level function of the same name, not this
            // method, so it does not recurse.
            app.im.helper.handleGroupChange(action, element, entity)
        }
    }

    /** A group the user is no longer in: its conversation goes. */
    suspend fun refreshGroupInfo(entity: MGCEntity?) {
        // Unlike the launchers here, this suspends the caller until the job has run on the IO
        // dispatcher.
        withContext(Dispatchers.IO) {
            DeleteGroupSessionJob(entity).run()
        }
    }

    /**
     * The list, null or empty included, goes unchanged to handleSaveUserInfo in a coroutine the
     * caller does not wait for.
     */
    fun saveUserList(users: List<UserLiteModel>?) {
        GlobalScope.launch(Dispatchers.IO) {
            handleSaveUserInfo(users)
        }
    }

    /** Rounds the corners of an avatar or cover by radius (px). */
    fun setViewAlpha(view: View, radius: Int) {
        // getOutline reads the view's width and height when the outline is built. A 100x60 view
        // with radius 12 gets a 100x60 rectangle with 12 px corners.
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                outline.setRoundRect(0, 0, v.width, v.height, radius.toFloat())
            }
        }
        // Without this flag the outline would only shape the shadow, and the content would not be
        // clipped to the rounded corners.
        view.clipToOutline = true
    }

    fun setViewAlphaIfNotNull(view: View?, radius: Int) {
        // A null view is skipped without error.
        view?.let { setViewAlpha(it, radius) }
    }

    /** Gives a view the size width x height (px). */
    fun setViewTranslation(view: View, width: Int, height: Int) {
        // The view must already have layout params, because this changes the existing object.
        // Assigning it back makes the view request a new layout so the size takes effect.
        view.layoutParams = view.layoutParams.apply {
            this.width = width
            this.height = height
        }
    }

    fun skipToUserPage(uid: String) {
        loadServer(IUserInfo::class.java).skipPage(uid)
    }

    fun skipToCurrentUser() {
        // If no current user has been loaded, nothing happens.
        loadServer(IAccount::class.java).fetchCurUser().value?.let { skipToUserPage(it.uid) }
    }

    @JvmStatic
    fun handleUpdateMessageState(message: PhotonIMMessage) {
        GlobalScope.launch {
            // Only messages of type 0 with a custom body, in chat type 3 and with arg1 50001, go
            // further. All others return without change.
            if (message.messageType != 0) return@launch
            val customBody = message.body as? PhotonIMCustomBody ?: return@launch
            if (message.chatType == 3 && customBody.arg1 == 50001) {
                val body = StringUtils.byteArrayToStr(customBody.data)
                if (TextUtils.isEmpty(body)) return@launch
                val groupMasterRevertInfo = GsonUtils.getInstance().fromJson(body, GroupMasterRevertInfo::class.java)
                if (groupMasterRevertInfo == null) return@launch
                val groupId = groupMasterRevertInfo.group_id
                val groupMsgId = groupMasterRevertInfo.msg_id
                logJson("handleUpdateMessageState---groupId-$groupId--msgId--$groupMsgId")
                // The message named in the payload is looked up in chat type 2 by the payload's
                // group id and message id.
                val oldMessage = PhotonIMDatabase.getInstance().findMessage(2, groupId, groupMsgId)
                if (oldMessage == null) return@launch
                // The old id is kept so that row can be deleted once the replacement is stored.
                val oldId = oldMessage.id
                //更新信息体
                val chatMessageBody = oldMessage.body
                // The stored message takes on the payload as its body, so it is shown in the 50001
                // form.
                if (chatMessageBody is PhotonIMCustomBody) {
                    chatMessageBody.arg1 = 50001
                    chatMessageBody.data = body.toByteArray()
                    oldMessage.body = chatMessageBody
                }
                //更新messageId
                oldMessage.id = UUID.randomUUID().toString()
                //重新保存数据库
                PhotonIMDatabase.getInstance().saveMessage(oldMessage)
                //删除旧数据
                PhotonIMDatabase.getInstance().deleteMessage(2, groupId, oldId)
            }
        }
    }

    @JvmStatic
    fun msgServerProxy(chatData: ChatData) {
        GlobalScope.launch {
            logJson("msgServerProxy---msgId-->${chatData.msgId}")
            val to = chatData.to
            val chatType = chatData.chatType
            val msgType = chatData.customArg1
            val msgData = StringUtils.byteArrayToStr(chatData.customData)
            // The parameters are sent in this order, since a LinkedHashMap keeps insertion order.
            val parameterString = linkedMapOf<String, Any>("msgId" to chatData.msgId,
                    "to" to to,
                    "chatType" to chatType,
                    "msgType" to msgType,
                    "msgData" to msgData)
            // A null reply ends the coroutine silently: no event is posted and the stored status
            // is not changed.
            val baseModel = Http.instance.createService(CollectionApi2::class.java).sendImProxy(parameterString) ?: return@launch
            if (baseModel.ec == 0) {
                logJson("ProxySend------result---成功")
                EventBus.getDefault().post(ChatDataWrapper(chatData, 0, "发送成功"))
            } else {
                // When the server gives no message, the UI gets the local forbid hint.
                EventBus.getDefault().post(ChatDataWrapper(chatData, baseModel.ec, baseModel.em
                        ?: ResourceUtils.getString(R.string.send_forbid_err_hint)))
                logJson("ProxySend------result---失败---${Http.instance.gson?.toJson(baseModel)}")
                // The stored copy is found by chatType, chatWith and msgId and set to status 3. If
                // it is not found, nothing is saved.
                withContext(Dispatchers.Main) {
                    PhotonIMDatabase.getInstance().findMessage(chatType, chatData.chatWith, chatData.msgId)?.let {
                        it.status = 3
                        PhotonIMDatabase.getInstance().saveOrUpdateMessage(it)
                    }
                }
            }
        }
    }

    /**
     * 回复收藏邀请
     */
    @JvmStatic
    fun handleCooperateInvite(collectionId: String, inviterId: String, attitude: Int, chatData: ChatData, position: Int) {
        // The attitude is sent as its decimal string.
        GlobalScope.launch {
            val map = linkedMapOf<String, String>()
            map["collection_id"] = collectionId
            map["inviter_id"] = inviterId
            map["attitude"] = attitude.toString()
            val baseModel = Http.instance.createService(CollectionApi2::class.java).replyInvite(map)
            // A null reply posts nothing, so observers do not hear of that invite at all.
            if (baseModel != null) {
                val favoriteInviteRes = FavoriteInviteRes()
                favoriteInviteRes.ec = baseModel.ec
                favoriteInviteRes.em = baseModel.em
                favoriteInviteRes.attitude = attitude
                favoriteInviteRes.chatData = chatData
                // chatData and position travel back with the result so the observer can update the
                // matching chat row.
                favoriteInviteRes.position = position
                favoriteInviteLiveData.postValue(favoriteInviteRes)
            }
        }
    }
}
