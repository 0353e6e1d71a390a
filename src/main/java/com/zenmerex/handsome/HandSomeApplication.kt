/*
 * Sets up the process at start by initialising MMKV and AppContextHolder, registering the module
 * initializers and binding many router interfaces to implementations that mostly open activities
 * or dialogs. onCreate cold starts the ApplicationLifecycleProvider lookup and registers the
 * services that need no user agreement. setUpNeedUserAcceptRegister does the agreement-dependent
 * work. It runs at once when the stored agreement_key flag is true, or later through
 * pendingAction. The companion holds the application instance and the agreement state for the rest
 * of the app. Follow and removed-content state live in LiveData fields that IFollowHandlerImp and
 * the IContent observer update after server answers with ec equal to 0.
 */
package com.zenmerex.handsome

import android.app.Application
import android.os.Bundle
import android.os.Parcelable
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.collection.CollectionApi
import com.example.collection.CollectionInitializer
import com.zenmerex.account.AccountInitializer
import com.zenmerex.account.model.AccountApi
import com.zenmerex.account.view.activity.UserEditActivity
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.adventive.Album
import com.zenmerex.discover.DiscoverInitializer
import com.zenmerex.im.ImInitializer
import com.zenmerex.cloudalbum.CloudAlbumInitiator
import com.syverio.wallpaper.WallPaperInitializer
import com.syverio.aiboyfriend.AiBoyFriendInitializer
import com.zenmerex.dynamic.DynamicInitializer
import com.zenmerex.dynamic.view.activity.DynamicPublishActivity
import com.zenmerex.dynamic.view.activity.RightsProtectionPublishActivity
import com.zenmerex.handsome.view.activity.ColdStartActivity
import com.zenmerex.handsome.view.activity.FavoriteDetailActivity
import com.zenmerex.handsome.view.activity.FullLandscapeVideoActivity
import com.zenmerex.handsome.view.activity.H5InfoActivity
import com.zenmerex.handsome.view.activity.MainActivity
import com.zenmerex.handsome.view.activity.MultiMediaContentInfoActivity
import com.zenmerex.handsome.view.activity.MultiMediaPreviewActivity
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.activity.PublishContentActivity
import com.zenmerex.handsome.view.activity.SearchActivity
import com.zenmerex.handsome.view.activity.SettingActivity
import com.zenmerex.handsome.view.activity.TopicDetailsCommonActivity
import com.zenmerex.handsome.view.activity.UserDetailActivity
import com.zenmerex.handsome.view.activity.WelComeActivity
import com.zenmerex.handsome.view.dialog.CommentLCDialogFragment
import com.zenmerex.push.PushInitializer
import com.zenmerex.handsome.view.fragment.AtFollowFragment
import com.zenmerex.share.mvvm.view.f.InnerShareFragment
import com.zenmerex.handsome.view.fragment.MeteorDailyFragment
import com.zenmerex.router.BaseModel
import com.zenmerex.router.ServerFinder
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.ISetting
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.album.IAlbumSelectMedias
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.at.IAt
import com.zenmerex.router.collection.ICooperateHandle
import com.zenmerex.router.collection.IFavoriteAction
import com.zenmerex.router.collection.IFavoriteInfo
import com.zenmerex.router.collection.IFollowHandler
import com.zenmerex.router.comment.ICommentLC
import com.zenmerex.router.comment.IDirectComment
import com.zenmerex.handsome.view.fragment.DirectComment
import com.zenmerex.router.content.IContent
import com.zenmerex.router.content.IDot
import com.zenmerex.router.content.IMultiMedia
import com.zenmerex.router.content.IPublishContent
import com.zenmerex.router.content.ITopic
import com.zenmerex.router.content.Lists
import com.zenmerex.router.daily.IDaily
import com.zenmerex.router.dynamic.IPublishPost
import com.zenmerex.router.global.ApplicationLifecycleProvider
import com.zenmerex.router.global.MoudleInitiator
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.h5.IH5Start
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.search.ISearch
import com.zenmerex.router.share.IInnerShare
import com.zenmerex.share.ShareInitializer
import com.zenmerex.router.wel.IWelcome
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.tencent.mmkv.MMKV
import app.account.binding.requireLogin
import app.analytics.GrowingIoHelper
import app.im.helper.IMOperationHelper
import app.navigation.ActivityUtils
import app.network.Http
import app.social.api.FollowApi
import app.util.AppContextHolder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Implementing CameraXConfig.Provider lets CameraX take its configuration from the Application
 * itself, through getCameraXConfig.
 */
open class HandSomeApplication : Application(), CameraXConfig.Provider {
    /**
     * Content ids recorded as removed, each stored with false; the map is changed in place and
     * then reassigned to the LiveData so that observers are notified.
     */
    val removedContentMap = MutableLiveData<MutableMap<String, Boolean>>(mutableMapOf())
    /**
     * Ids of users followed in this process; the set is changed in place and then set again on the
     * LiveData, because changing the contained set alone notifies no observer.
     */
    val followedUserIds = MutableLiveData<MutableSet<String>>(mutableSetOf())

    /**
     * Follow handler for users and favorites, registered at most once in
     * setUpNeedUserAcceptRegister and observing the current user. User ids and favorite ids share
     * followRecord and followChangeLiveData, so both kinds of key live in one map and one stream.
     */
    inner class IFollowHandlerImp : IFollowHandler, Observer<UserLiteModel> {
        // Follow state per id changed in this process: true after a successful follow, false after
        // a successful unfollow; fetchFollowChangeRecord hands out this map itself.
        val followRecord = mutableMapOf<String, Boolean>()
        // Emits (id, followed) after each successful call; it is set through .value, so the
        // calling coroutine must be on the main thread.
        val followChangeLiveData: MutableLiveData<Pair<String, Boolean>> = MutableLiveData()
        // A null user is taken as logged out and the record is cleared, so a next account sees no
        // stale states; a non-null user leaves it as is.
        override fun onChanged(t: UserLiteModel?) {
            if (t == null) {
                followRecord.clear()
            }
        }

        // Calls FollowApi.follow and returns the server model whatever its ec; only ec 0 updates
        // followedUserIds, followRecord and followChangeLiveData. followedUserIds uses postValue
        // and works from any thread, but followChangeLiveData uses .value and needs the main
        // thread.
        override suspend fun doFollowUserSuspend(userId: String): BaseModel<JSONObject> {
            val followApi=Http.createService(FollowApi::class.java)
            return followApi.follow(userId).apply {
               if (ec==0){
                   followedUserIds.value?.remove(userId)
                   followedUserIds.value?.add(userId)
                   // Posting the same set instance re-notifies observers after the in-place add.
                   followedUserIds.postValue(followedUserIds.value)
                   followRecord[userId] = true
                   followChangeLiveData.value=Pair(userId,true)
               }
            }
        }

        // Unfollow counterpart of doFollowUserSuspend: on ec 0 the id leaves followedUserIds and
        // followRecord stores false for it.
        override suspend fun cancelFollowUserSuspend(userId: String): BaseModel<JSONObject> {
            val followApi=Http.createService(FollowApi::class.java)
            return followApi.unfollow(userId).apply {
               if (ec==0){
                   followedUserIds.value?.remove(userId)
                   followedUserIds.postValue(followedUserIds.value)
                   followRecord[userId] = false
                   followChangeLiveData.value=Pair(userId,false)
               }
            }
        }

        // Follows a collection through CollectionApi; on success only followRecord and
        // followChangeLiveData change, since followedUserIds holds users alone.
        override suspend fun doFollowFavorite(favoriteId: String): BaseModel<JSONObject> {
            val followApi=Http.createService(CollectionApi::class.java)
            return followApi.followCollection(favoriteId).apply {
                if (ec==0){
                    followRecord[favoriteId]=true
                    followChangeLiveData.value=Pair(favoriteId,true)
                }
            }
        }

        // On ec 0 the favorite id is recorded as false and the change is emitted; other ec values
        // leave all state unchanged.
        override suspend fun cancelFollowFavorite(favoriteId: String): BaseModel<JSONObject> {
            val followApi=Http.createService(CollectionApi::class.java)
            return followApi.unfollowCollection(favoriteId).apply{
                if (ec==0){
                    followRecord[favoriteId]=false
                    followChangeLiveData.value=Pair(favoriteId,false)
                }
            }
        }

        // Returns the live map rather than a copy, so a caller that changes it changes the record
        // for every other reader.
        override fun fetchFollowChangeRecord(): MutableMap<String, Boolean> {
            return followRecord
        }

        override fun followChange(): LiveData<Pair<String, Boolean>> {
            return followChangeLiveData
        }

        // Returns a new LiveData at once and sets it to true from a main-thread coroutine when the
        // server answers ec 0. On a non-zero ec, or on an exception swallowed by the empty
        // handler, this code sets no value, so callers only ever see success.
        override fun doFollowUser(uid: String): MutableLiveData<Boolean> {
            val followLiveData=MutableLiveData<Boolean>()
            GlobalScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, _ -> }) {
                Http.createService(FollowApi::class.java).follow(uid).apply {
                    if (ec==0){
                        followLiveData.value=true
                        followedUserIds.value?.remove(uid)
                        followedUserIds.value?.add(uid)
                        // Reassigning the same set triggers observers; .value is allowed here
                        // because the coroutine runs on Dispatchers.Main.
                        followedUserIds.value=followedUserIds.value
                        followRecord[uid] = true
                        followChangeLiveData.value=Pair(uid,true)
                    }
                }
            }
            return followLiveData
        }

        // Same pattern as doFollowUser; here a true value in the returned LiveData means the
        // unfollow succeeded, not that the user is followed.
        override fun cancelFollowUser(uid: String): MutableLiveData<Boolean> {
            val followLiveData=MutableLiveData<Boolean>()
            GlobalScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, _ -> }) {
                Http.createService(FollowApi::class.java).unfollow(uid).apply {
                    if (ec==0){
                        followLiveData.value=true
                        followedUserIds.value?.remove(uid)
                        followedUserIds.value=followedUserIds.value
                        followRecord[uid] = false
                        followChangeLiveData.value=Pair(uid,false)
                    }
                }
            }
            return followLiveData
        }

    }

    /**
     * Registers an IDot that sends a page_show event; fromVideo true gives page_name
     * album_video_page, false gives album_image_page.
     */
    fun registerGioDotServer() {
        registeServer(this, IDot::class.java, object : IDot {
            override fun gioDot(fromVideo: Boolean) {
                val pageNmae: String
                if (fromVideo) {
                    pageNmae = "album_video_page"
                } else {
                    pageNmae = "album_image_page"
                }
                GrowingIoHelper.sendCustomEvent("page_show", mapOf("page_name" to pageNmae))
            }
        })
    }

    /**
     * Registers an IAlbumSelectMedias that logs the selection as JSON and tracks
     * click_upload_collect_button with channel 3.
     */
    fun registerAlbumSelectServer() {
        registeServer(this, IAlbumSelectMedias::class.java, object : IAlbumSelectMedias {
            override fun selectMedias(medias: List<LocalMedia>) {
                ActivityUtils.logObject("handleAlbumSelectGrowingIo------"+ Http.gson?.toJson(medias))
                GrowingIoHelper.trackEventJson("click_upload_collect_button", JSONObject(mapOf(
                    "channel" to "3"
                )).apply {
                    // media_type depends on the first item only: image/jpeg gives 1 and any other
                    // mime type gives 2. So a PNG first yields 2 even if the rest are JPEGs, and
                    // an empty list leaves the key out.
                    if (medias.isNotEmpty()){
                        put("media_type", if (medias.first().mimeType=="image/jpeg") "1" else "2")
                    }
                })
            }
        })
    }
    /**
     * The LiveData is created once for this registration and captured by the IAt object, so every
     * caller of atFollowUserId shares one stream.
     */
    private fun registerCommentAtServer() {
        val atFollowUserIdLiveData = MutableLiveData<Pair<String, String>>()
        registeServer(this, IAt::class.java, object : IAt {
            override fun atFollowUserId(): MutableLiveData<Pair<String, String>> {
                return atFollowUserIdLiveData
            }

            override fun startAtFollow() {
                AtFollowFragment.start()
            }
        })
    }

    fun registerFavoriteActorServer() {
        // One shared LiveData handed to every caller of handleActorInfo; this registration itself
        // never writes to it.
        val actorInfo = MutableLiveData<List<String>>()
        registeServer(this, ICooperateHandle::class.java, object : ICooperateHandle {
            override fun handleActorInfo(): MutableLiveData<List<String>> {
                return actorInfo
            }
        })
    }

    private fun registerIMGroupChangeServer() {

        registeServer(this, IMGroupChange::class.java, object : IMGroupChange {
            override fun infoChanged(
                action: IMGroupChange.Action,
                options: IMGroupChange.Element,
                entity: MGCEntity
            ) {
                // Group changes are passed unchanged to IMOperationHelper.
                IMOperationHelper.handleGroupChange(action, options, entity)
            }

        })
    }

    private fun registerMultiMediaServer() {
        // Shared by every caller of openMultiMediaStateChange; this registration only hands the
        // instance out.
        val openMultiMedia = MutableLiveData<Boolean>()
        registeServer(this, IMultiMedia::class.java, object : IMultiMedia {
            override fun startMultiMediaPreview(
                imgArray: ArrayList<String>,
                page: Int,
                showPicture: Boolean,
                contentId: String?
            ) {
                MultiMediaContentInfoActivity.start(imgArray, page, showPicture, contentId)
            }

            override fun startMultiMediaPreview(position: Int, isShow: Boolean?) {
                // A null isShow is treated as true.
                MultiMediaPreviewActivity.start(position, isShow ?: true)
            }

            override fun openMultiMediaStateChange(): MutableLiveData<Boolean> {
                return openMultiMedia
            }

        })
    }

    private fun registerDailyServer() {
        registeServer(this, IDaily::class.java, object : IDaily {
            override fun startDailyList() {
                MeteorDailyFragment.start()
            }
        })
    }

    /**
     * Each module's initializer is a lifecycle provider: coldStart and coldStartForUserAgreement
     * below reach them all, in their priority order. One line a module.
     */
    private fun registerModuleInitiators() {
        // Each of the eleven initializers is registered under the ApplicationLifecycleProvider
        // interface, the key later looked up for coldStart, coldStartForUserAgreement,
        // enterForeground and enterBackground.
        listOf<MoudleInitiator>(
            AccountInitializer(),
            AdjectiveInitiator(),
            DynamicInitializer(),
            ShareInitializer(),
            CollectionInitializer(),
            DiscoverInitializer(),
            PushInitializer(),
            ImInitializer(),
            CloudAlbumInitiator(),
            WallPaperInitializer(),
            AiBoyFriendInitializer(),
        ).forEach { registeServer(this, ApplicationLifecycleProvider::class.java, it) }
    }

    override fun getCameraXConfig(): CameraXConfig {
        // Uses the default Camera2-backed configuration.
        return Camera2Config.defaultConfig()
    }

    override fun onCreate() {
        super.onCreate()
        // MMKV must be initialised before the decodeBool call on agreement_key below.
        MMKV.initialize(this)
        // Assigned first so that the lateinit appApplication is set before anything below reads
        // the companion; reading it earlier throws UninitializedPropertyAccessException.
        appApplication = this
        AppContextHolder.init(appApplication, FalseFlagProvider())
        // Hands the account module ColdStartActivity and the dynamic module MainActivity, both
        // before the initiators are registered and cold started.
        AccountInitializer.homeActivity = ColdStartActivity::class.java
        DynamicInitializer.consumeActivity(MainActivity::class.java)
        // Must come before the ApplicationLifecycleProvider lookup just below, which depends on
        // these registrations.
        registerModuleInitiators()
        //平台方冷启
        if (ServerFinder.load(ApplicationLifecycleProvider::class.java).isEmpty()) {
            // When ServerFinder finds no provider yet, coldStart is tried once more after 300 ms
            // on the main thread. The safe call skips it if loadServer still returns null.
            GlobalScope.launch(Dispatchers.Main) {
                delay(300)
                loadServer(this, ApplicationLifecycleProvider::class.java)?.coldStart(this@HandSomeApplication)
            }
        } else {
            loadServer(this, ApplicationLifecycleProvider::class.java)?.coldStart(this)
        }
        // Users who accepted the agreement in an earlier run get the agreement-dependent setup
        // now; otherwise it waits for pendingAction.
        if (MMKV.defaultMMKV().decodeBool("agreement_key", false)) {
            setUpNeedUserAcceptRegister()
        }
        // pendingAction is assigned even when setup has already run. A second run returns early
        // because userAgreementAccept is then true, and the lambda clears itself after its first
        // call.
        pendingAction = {
            setUpNeedUserAcceptRegister()
            pendingAction = null
        }
        // The Parcelable is cast to LocalMedia, so any other type throws ClassCastException;
        // without a current activity nothing opens.
        registeServer(this, IFavoriteAction::class.java, object : IFavoriteAction {
            override fun publishContent(uri: Parcelable, favoriteId: String) {
                loadServer(this, IActivityOwner::class.java).curActivity()?.get()?.run {
                    PublishContentActivity.start(this, uri as LocalMedia, favoriteId)
                }
            }
        })
        // Both methods open UserDetailActivity with the uid under userid; skipPageAndSubPage also
        // passes subPage under position.
        registeServer(this, IUserInfo::class.java, object : IUserInfo {
            override fun skipPage(uid: String) {
                val bundle = Bundle()
                bundle.putString("userid", uid)
                ActivityUtils.startVisibleActivityWithBundle(
                    this,
                    UserDetailActivity::class.java,
                    bundle
                )
            }

            override fun skipPageAndSubPage(uid: String, subPage: Int) {
                val bundle = Bundle()
                bundle.putString("userid", uid)
                bundle.putInt("position", subPage)
                ActivityUtils.startVisibleActivityWithBundle(
                    this,
                    UserDetailActivity::class.java,
                    bundle
                )
            }
        })


        // The favorite id travels under favoriteIdKey.
        registeServer(this, IFavoriteInfo::class.java, object : IFavoriteInfo {
            override fun start(favoriteId: String) {
                val bundle = Bundle()
                bundle.putString("favoriteIdKey", favoriteId)

                ActivityUtils.startVisibleActivityWithBundle(
                    this,
                    FavoriteDetailActivity::class.java,
                    bundle
                )
            }

        })
        registeServer(this, IH5Start::class.java, object : IH5Start {
            override fun startH5Info(loadUrl: String) {
                H5InfoActivity.start(loadUrl)
            }

            // Sends the url to transferToken with page custom, then opens the returned url only
            // behind requireLogin. A non-zero ec, a null data or url, or an exception swallowed by
            // the empty handler opens nothing.
            override fun startH5OfLogin(loadUrl: String) {
                GlobalScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, _ -> }) {
                    val params = mutableMapOf<String, String>()
                    params["page"] = "custom"
                    params["url"] = loadUrl
                    Http.createService(AccountApi::class.java).transferToken(params)?.let {
                        if (it.ec == 0) {
                            it.data?.url?.let { h5Url ->
                                ActivityUtils.logObject("-----H5Info---" + h5Url)
                                this@launch.requireLogin {
                                    H5InfoActivity.start(h5Url)
                                }
                            }
                        }
                    }
                }
            }

            override fun startH5Info(loadUrl: String, isNeedShowLoading: Boolean) {
                // Lets the caller choose whether H5InfoActivity shows its loading state.
                H5InfoActivity.startWithLoading(loadUrl, isNeedShowLoading)
            }

            // url is sent only when page is custom, and other pages send page alone. Unlike
            // startH5OfLogin, the returned url opens without requireLogin.
            override fun startH5Info(page: String, url: String?) {
                GlobalScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, _ -> }) {
                    val params = mutableMapOf<String, String>()
                    params["page"] = page
                    if (page == "custom") {
                        url?.let {
                            params["url"] = it
                        }
                    }
                    Http.createService(AccountApi::class.java).transferToken(params)?.let {
                        if (it.ec == 0) {
                            it.data?.url?.let { h5Url ->
                                ActivityUtils.logObject("---打开网页为--------" + h5Url)
                                H5InfoActivity.start(h5Url)
                            }
                        }
                    }
                }
            }
        })
        // Each overload needs a current activity from IActivityOwner; when there is none the call
        // does nothing.
        registeServer(this, ITopic::class.java, object : ITopic {
            override fun startTopicDetails(topicId: String) {
                loadServer(this, IActivityOwner::class.java).curActivity()?.get()?.let {
                    TopicDetailsCommonActivity.startTopicDetails(it,topicId)
                }
            }

            override fun startTopicDetails(topicId: String, sortLabel: String?) {
                loadServer(this, IActivityOwner::class.java).curActivity()?.get()?.let {
                    TopicDetailsCommonActivity.startTopicDetailsSorted(it,topicId,sortLabel)
                }
            }

            override fun startTopicDetails(topicId: String, sortLabel: String?, scrollToWhere: Int) {
                loadServer(this, IActivityOwner::class.java).curActivity()?.get()?.let {
                    TopicDetailsCommonActivity.startTopicDetailsSorted(it,topicId,sortLabel,scrollToWhere)
                }
            }
        })
        // The scheme string travels under wei_xin_scheme; the overload without arguments starts
        // the same activity with an empty Bundle.
        registeServer(this, IWelcome::class.java, object : IWelcome {
            override fun startWelCome(schemeGoto: String) {
                val bundle = Bundle()
                bundle.putString("wei_xin_scheme", schemeGoto)
                ActivityUtils.startVisibleActivityWithBundle(
                    this,
                    WelComeActivity::class.java,
                    bundle
                )
            }

            override fun startWelCome() {
                ActivityUtils.startVisibleActivityWithBundle(
                    this,
                    WelComeActivity::class.java,
                    Bundle()
                )
            }

        })
        // Starts album selection targeting PublishContentActivity, with label as the selected
        // topic ids and empty topic names; the result callback does nothing.
        registeServer(this, IPublishContent::class.java, object : IPublishContent {
            override fun publishContentWithTopics(label: String?) {
                loadServer(this, IActivityOwner::class.java).curActivity()?.get()?.run {
                    Album.select(this, PublishContentActivity::class.java, selectedTopicIds = label, selectedTopicNames = "") {

                    }
                }
            }

        })
        registeServer(this, IPublishPost::class.java, object : IPublishPost {
            override fun publishPostWithTopics(label: String?) {
                // The current activity is only checked for presence; the start itself goes through
                // ActivityUtils with the application as context, and the topic travels under
                // topic_id.
                if (loadServer(this, IActivityOwner::class.java).curActivity()?.get() != null) {
                    val bundle = Bundle()
                    bundle.putString("topic_id", label)
                    ActivityUtils.startVisibleActivityWithBundle(this, DynamicPublishActivity::class.java, bundle)
                }
            }
        })
        registeServer(this, ISearch::class.java, object : ISearch {
            override fun goSearchActivity(searchContent: String) {
                val bundle = Bundle()
                // The search content travels under key_content_type.
                bundle.putString("key_content_type", searchContent)
                ActivityUtils.startVisibleActivityWithBundle(this, SearchActivity::class.java, bundle)
            }

        })
        // Editing the profile is gated by requireLogin, while settings open without it.
        registeServer(this, ISetting::class.java, object : ISetting {
            override fun startSetting() {
                SettingActivity.start()
            }

            override fun startEditProfile() {
                requireLogin {
                    ActivityUtils.startVisibleActivity(this, UserEditActivity::class.java)
                }
            }

        })
        // Pass-through to CommentLCDialogFragment, with one method for an activity host and one
        // for a fragment host.
        registeServer(this, ICommentLC::class.java, object : ICommentLC {
            override fun openCommentLcWithFActivity(
                contentid: String?,
                uid: String,
                mFragmentActivity: FragmentActivity,
                mId: String,
                mContent: String,
                mType: String,
                commentOpCallBack: ((Pair<Boolean, Boolean>) -> Unit)?
            ) {
                CommentLCDialogFragment.showWithActivity(
                    contentid,
                    uid,
                    mFragmentActivity,
                    mId,
                    mContent,
                    mType,
                    commentOpCallBack
                )
            }

            override fun openCommentLcWithFragment(
                contentid: String?,
                uid: String,
                mFragment: Fragment,
                mId: String,
                mContent: String,
                mType: String,
                commentOpCallBack: ((Pair<Boolean, Boolean>) -> Unit)?
            ) {
                CommentLCDialogFragment.showWithFragment(
                    contentid,
                    uid,
                    mFragment,
                    mId,
                    mContent,
                    mType,
                    commentOpCallBack
                )
            }
        })
        // Sharing is gated by requireLogin.
        registeServer(this, IInnerShare::class.java, object : IInnerShare {
            override fun innerShare(scene: String, targetId: String) {
                requireLogin {
                    InnerShareFragment.openFragment(scene, targetId)
                }
            }

        })
        // These registrations run on every start, regardless of the agreement flag.
        registerIMGroupChangeServer()
        registerMultiMediaServer()
        registerDailyServer()
        registerCommentAtServer()
        // DirectComment is registered as a single value, so every caller of IDirectComment gets
        // that same object.
        registeServer(this, IDirectComment::class.java, DirectComment)
        registerGioDotServer()
        registerFavoriteActorServer()
        registerAlbumSelectServer()
    }

    companion object {
        /**
         * Set at the start of onCreate; reading it before then throws.
         */
        lateinit var appApplication: HandSomeApplication
        /** appApplication, under the names its callers use. */
        val instance: HandSomeApplication
            @JvmName("instance") get() = appApplication
        fun getInstance() = appApplication
        /**
         * Set by onCreate to run the agreement-dependent setup; it nulls itself after running.
         */
        var pendingAction: (() -> Unit)? = null
        /**
         * Turns true at the end of setUpNeedUserAcceptRegister and makes later calls return at
         * once; it lives only in memory, unlike agreement_key in MMKV.
         */
        var userAgreementAccept = false
    }


    /**
     * Runs, at most once per process, the setup that must wait for the user agreement: module
     * coldStartForUserAgreement, the follow handler, IContent, the removed-content observer and
     * the foreground and background callbacks.
     */
    private fun setUpNeedUserAcceptRegister() {
        if (userAgreementAccept) {
            return
        }
        //平台方业务冷启
        if (ServerFinder.load(ApplicationLifecycleProvider::class.java).isEmpty()) {
            // Same 300 ms retry as in onCreate, here for coldStartForUserAgreement.
            GlobalScope.launch(Dispatchers.Main) {
                delay(300)
                loadServer(this, ApplicationLifecycleProvider::class.java)?.coldStartForUserAgreement(this@HandSomeApplication)
            }
        } else {
            loadServer(this, ApplicationLifecycleProvider::class.java)?.coldStartForUserAgreement(this)
        }
        // Registers a follow handler only if none is found yet. The handler then observes the
        // current user forever, so a logout (null user) clears its record.
        if (ServerFinder.load(IFollowHandler::class.java).isNullOrEmpty()) {
            val handler = IFollowHandlerImp()
            registeServer(this@HandSomeApplication,IFollowHandler::class.java,handler)
            loadServer(this,IAccount::class.java).fetchCurUser().observeForever(handler)
        }
        registeServer(this, IContent::class.java, object : IContent {
            // One LiveData for this IContent registration; removals published to it feed
            // removedContentMap through the observer added below.
            private val removeContentLiveData = MutableLiveData<Pair<String, String?>>()
            override fun skipFullVideoPage(bundle: Bundle) {
                ActivityUtils.startVisibleActivityWithBundle(
                    this,
                    FullLandscapeVideoActivity::class.java,
                    bundle
                )
            }

            // The content id travels under contentid to the rights protection publish page.
            override fun skipRightsProtectionActivity(contentid: String) {
                val bundle = Bundle()
                bundle.putString("contentid", contentid)
                ActivityUtils.startVisibleActivityWithBundle(
                    this,
                    RightsProtectionPublishActivity::class.java,
                    bundle
                )
            }

            override fun fetchRemoveContentLiveData(): MutableLiveData<Pair<String, String?>> {
                return removeContentLiveData
            }

            override fun skipContentInfoPage(contentId: String, from: String) {
                val bundle = Bundle()
                bundle.putString("contentid", contentId)
                bundle.putString("from_page_name", from)
                ActivityUtils.startVisibleActivityWithBundle(
                    this,
                    PictureDetailActivity::class.java,
                    bundle
                )
            }

            // Same as the two-argument overload, plus tranceInfo under trace_info.
            override fun skipContentInfoPage(contentId: String, tranceInfo: String, from: String) {
                val bundle = Bundle()
                bundle.putString("contentid", contentId)
                bundle.putString("trace_info", tranceInfo)
                bundle.putString("from_page_name", from)
                ActivityUtils.startVisibleActivityWithBundle(
                    this,
                    PictureDetailActivity::class.java,
                    bundle
                )
            }

            // The contents list goes through PictureDetailActivity.launch rather than the bundle;
            // the bundle carries only position and from_page_name.
            override fun skipContentInfoPage(pos: Int, contents: List<Lists>, from: String) {
                val params = Bundle().apply {
                    putInt("position",pos)
                    putString("from_page_name", from)
                }
                PictureDetailActivity.launch(params,contents)
            }
        })
        // Only a non-null second element is recorded, stored with false, for example ("a", "c1")
        // puts c1 to false. The map is then reassigned so that observers fire.
        loadServer(this, IContent::class.java)
            .fetchRemoveContentLiveData().observeForever {
                it.second?.run {
                    removedContentMap.value?.put(this, false)
                    removedContentMap.value = removedContentMap.value
                }
            }
        // Maps process ON_START to enterForeground and ON_STOP to enterBackground on the
        // ApplicationLifecycleProvider lookup; it is added only here, so nothing is reported
        // before the agreement.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_STOP) {
                    loadServer(this, ApplicationLifecycleProvider::class.java)?.enterBackground()
                }
                if (event == Lifecycle.Event.ON_START) {
                    loadServer(this, ApplicationLifecycleProvider::class.java)?.enterForeground()
                }
            }
        })
        // Set last, so if an earlier step throws the flag stays false and a later call repeats the
        // setup.
        userAgreementAccept = true
    }
}
