/*
 * Sets up the IM manager once with the application, a key and a host object, and supplies that
 * host's callbacks. The login token and user id come from ImUserInfo, chats open through a loaded
 * IIm service, and avatar and name lookups go through fetchUserInfo. A lookup tries the
 * MMKV-cached login profile first, then ProfileManager's local store, then the IMApi server call,
 * and saves server results back to the local store. The host is attached only in init, so init
 * must run before the manager uses it.
 */
package app.im.helper2

import android.app.Activity
import android.app.Application
import app.navigation.ActivityUtils
import app.network.Http
import app.im.helper.ImManager
import app.util2.LogUtils
import app.profile.ProfileManager
import app.log.DebugLog
import com.galravan.photonim.imbase.chat.bean.ChatData
import com.galravan.photonim.imbase.utils.dbhelper.profile.Profile
import com.galravan.photonim.imbase.utils.http.jsons.JsonContactRecent
import com.zenmerex.im.model.IMApi
import com.zenmerex.im.model.singleton.ImUserInfo
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImHelper {
    companion object {
        /**
         * One shared host instance is created with the companion and registered in init, so every
         * manager callback reaches this same object.
         */
        private val listener: IMBusinessListener = IMBusinessListener()

        fun init(mApplication: Application) {
            val builder = ImManager.Builder()
            builder.setApplication(mApplication)
            builder.setAppKey("YOUR_APP_KEY")
            builder.setHost(listener)
            ImManager.getInstance().init(builder)
        }
    }

    class IMBusinessListener : ImManager.ImHost {

        /**
         * The activity argument is ignored, and chatWith is passed straight to startGroupAtMember
         * on the loaded IIm service.
         */
        override fun startChat(activity: Activity?, chatWith: String?) {
            loadServer<IIm>(this, IIm::class.java).startGroupAtMember(chatWith)
        }

        override fun startChatWithData(activity: Activity?, chatData: ChatData?) {
            LogUtils.logVerbose("ImHelper", "onRelayClick")

        }

        override fun getToken(): String {
            DebugLog.log("ImHelper--getTokenId")
            // The !! makes this throw NullPointerException when ImUserInfo.token is null instead
            // of returning a value.
            return ImUserInfo.token!!
        }

        override fun getUserName(): String? {
           DebugLog.log("ImHelper--getUserId---> ${ImUserInfo.userId}")
            return ImUserInfo.userId
        }

        override fun getRecentContact(): JsonContactRecent {
            LogUtils.logVerbose("ImHelper", "getRecentUser")
            // Each call builds a new JsonContactRecent holding only what its default constructor
            // sets.
            return JsonContactRecent()
        }

        override fun requestUserInfo(uid: String?, callback: ImManager.StringCallback?) {
            ActivityUtils.logObject("ImHelper-----getUserIcon---$uid")
            fetchUserInfo(uid, callback)
        }

        // Looks up the cached login user first, then the local profile store, then the server.
        fun fetchUserInfo(uid: String?, callback: ImManager.StringCallback?) {
            // The coroutine starts on Main so a cache hit can call the callback directly, and
            // GlobalScope ties the lookup to no screen's lifetime.
            GlobalScope.launch(Dispatchers.Main) {
                var localProfile: Profile? = null
                DebugLog.log("handleFetchUserInfo---$uid")
                val result = MMKV.defaultMMKV()
                    .decodeParcelable("key_user_info", UserLiteModel.Result::class.java)
                if (result != null) {
                    val profile = result.profile
                    // The cached entry answers only for its own uid; a null profile or a different
                    // uid falls through to the local store.
                    if (profile != null && uid == profile.uid) {
                        DebugLog.log("handleFetchUserInfo---${Http.instance.gson?.toJson(profile)}")
                        callback?.onResult(profile.avatar_thumb, profile.name)
                        return@launch
                    }
                }
                // Disk and network work runs on IO, and each callback is switched back to Main
                // before it is invoked.
                withContext(Dispatchers.IO) {
                    localProfile = ProfileManager.getInstance().getProfile(uid)
                    if (localProfile != null) {
                        withContext(Dispatchers.Main) {
                            callback?.onResult(localProfile?.icon, localProfile?.name)
                        }
                    } else {
                        withContext(Dispatchers.IO) {
                            // A null uid with no local profile ends the lookup without ever
                            // invoking the callback.
                            if (uid == null) return@withContext
                            val model =
                                Http.instance.createService(IMApi::class.java).getUserInfo(uid)
                            // A response without a profile also ends the lookup silently, so
                            // callers can't count on getting an answer.
                            val user = model.data?.profile ?: return@withContext
                            withContext(Dispatchers.Main) {
                                callback?.onResult(user.avatar_thumb, user.name)
                            }
                            // The save runs after the callback and stores muted as 1 or 0, so a
                            // later lookup for this uid is answered from the local store.
                            withContext(Dispatchers.IO) {
                                ProfileManager.getInstance().saveProfileWithMute(
                                    user.uid,
                                    user.avatar_thumb,
                                    user.name,
                                    if (user.muted) 1 else 0
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
