/*
 * Hosts the AI boyfriend module and serves it to the rest of the app under the IAiBoyFriend and
 * ICreateChangeAIBoyFriend interfaces. coldStartForUserAgreement must run first: it stores the
 * Application, registers this instance for both interfaces, starts AiBoyFriendManager and watches
 * the app config. The class holds many LiveData channels that other modules reach through the
 * fetch accessors; of these, only interactionLiveData is written here. The companion object builds
 * the module's fragments, each handed the current companion, and runs the create flow. That flow
 * checks the server quota, asks how to create, maps the choice to a generate type and starts
 * GenerateAiBoyFriendActivity, whose loverCallback returns the result. The companion object also
 * reads and writes the current companion under "ai" → "lover" in the shared config JSON.
 */
package com.syverio.aiboyfriend

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.GenerateAiBoyFriendActivity
import com.syverio.aiboyfriend.view.a.AccompanySleepActivity
import com.syverio.aiboyfriend.view.a.FocusActivity
import com.syverio.aiboyfriend.view.a.ModifyAvatarActivity
import com.syverio.aiboyfriend.view.dialog.AIBFMoodValuesDialogFragment
import com.syverio.aiboyfriend.view.dialog.SelectCreateBFDialogFragment
import com.syverio.aiboyfriend.view.fragment.AIBFCreateOrSelectFragment
import com.syverio.aiboyfriend.view.fragment.AIBFFigureFragment
import com.syverio.aiboyfriend.view.fragment.AIBFIMFragment
import com.syverio.aiboyfriend.view.fragment.AIBFMainFragment
import com.syverio.aiboyfriend.view.fragment.AIBFMakeDecisionFragment
import com.syverio.aiboyfriend.view.fragment.AIBFSwitchImOrDecisionFragment
import com.syverio.aiboyfriend.view.fragment.Cocos2dH5Fragment
import com.syverio.aiboyfriend.view.fragment.EditCharacterStartFragment
import com.syverio.aiboyfriend.view.fragment.ModifyBoyFriendBackgroundFragment
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.aiboyfriend.IChangeAIBoyFriend
import com.zenmerex.router.aiboyfriend.ICreateChangeAIBoyFriend
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.global.MoudleInitiator
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.zenmerex.router.scheme.UrlParse
import com.zenmerex.share.helper.DownloadHelper
import com.zenmerex.share.helper.WallpaperHelper
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import com.syverio.aiboyfriend.AiBoyFriendManager
import com.syverio.aiboyfriend.model.CreateWayType
import app.util.GsonUtils as GsonHelper
import app.util.ResourceUtils as ResUtils
import app.toast.ToastUtils
import app.util.launchActivity
import app.util.launchActivity as launchActivityWithCallback
import app.log.log as logDebug
import app.network.Http as ApiServiceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class AiBoyFriendInitializer : MoudleInitiator(), IAiBoyFriend, ICreateChangeAIBoyFriend {

    /**
     * Holds the waiting coroutine from startAiBoyFriend, so a repeated call cancels the earlier
     * wait and at most one pending open of the host screen exists.
     */
    private var startJob : Job? = null
    /**
     * Each LiveData below is created once and returned as the same instance by its accessor, so
     * every caller observes and may set one shared stream for the life of this initializer.
     */
    private val unreadCountLiveData = MutableLiveData<Int>()
    private val createLoverLiveData = MutableLiveData<IAiBoyFriend.Lover>()
    private val deleteLoverLiveData = MutableLiveData<IAiBoyFriend.Lover>()
    private val newBFMsgLiveData = MutableLiveData<Int>()
    /**
     * Public, unlike the other streams, and filled by fetchInteractionInfo from a background
     * coroutine through postValue.
     */
    val interactionLiveData = MutableLiveData<IAiBoyFriend.InteractionData>()
    private val cocos2dH5JsBridgeLiveData = MutableLiveData<Pair<Int,String>>()
    private val cocos2dH5StateLiveData = MutableLiveData<Int>()
    private val postMsg50003LiveData = MutableLiveData<Pair<Int,String>>()
    private val postMsg50004LiveData = MutableLiveData<Pair<Int,String>>()
    private val postMsg50005LiveData = MutableLiveData<Pair<Int,String>>()
    private val makeDecisionLiveData = MutableLiveData<Boolean>()
    private val playScriptInfoLiveData = MutableLiveData<IAiBoyFriend.PlayScriptInfo>()
    private val restartDelayInteractTaskLiveData = MutableLiveData<Boolean>()
    private val cocos2dInitSuccessLiveData = MutableLiveData<Boolean>()
    private val actionScriptLiveData = MutableLiveData<IAiBoyFriend.BFActionMsgInfo>()
    private val cancelBFSaidMsgLiveData = MutableLiveData<Boolean>()
    private val cancelBFSaidVoiceMsgLiveData = MutableLiveData<Boolean>()
    private val noClickViewShowLiveData = MutableLiveData<Boolean>()
    private val intimacyInfoLiveData = MutableLiveData<IAiBoyFriend.IntimacyInfo>()
    private val hideGiftLiveData = MutableLiveData<Boolean>()
    private val dot50005ListLiveData = MutableLiveData<List<String>>()
    companion object {
        // Set in coldStartForUserAgreement and null before it has run; the application getter,
        // startBoyFriendDress and startBoyFriendFaceChange read it.
        private var app: Application? = null
        val fragments = mutableListOf<Fragment>()


        val application: Application?
            get() = app

        fun onStartTypeSelected(type: Int) {

        }

        fun onGenerateTypeSelected(type: Int) {

        }

        // The companion travels as a Parcelable argument under "key_bf_love_info"; a null lover
        // stores a null entry under the same key.
        fun createFigureFragment(lover: IAiBoyFriend.Lover?): AIBFFigureFragment {
            return AIBFFigureFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("key_bf_love_info", lover)
                }
            }
        }

        fun createMakeDecisionFragment(lover: IAiBoyFriend.Lover?) =
            AIBFMakeDecisionFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("key_bf_love_info", lover)
                }
            }

        // Unlike the other factories, the lover and callback are set as properties of the fragment
        // rather than put into its arguments.
        fun createEditCharacterStartFragment(lover: IAiBoyFriend.Lover?,callBack: (IAiBoyFriend.Lover)->Unit): Fragment = EditCharacterStartFragment().apply {
            this.callBack =callBack
            this.lover = lover
        }

        // The companion goes into the arguments, and the optional callback is set directly on the
        // fragment's loverCallback property.
        fun createSwitchImOrDecisionFragment(lover: IAiBoyFriend.Lover?,callBack: ((IAiBoyFriend.Lover)->Unit)?) = AIBFSwitchImOrDecisionFragment().apply {
            arguments = Bundle().apply {
                putParcelable("key_bf_love_info", lover)
            }
            this.loverCallback = callBack
        }


        // Same argument key as the other factories; onLoverChanged receives the callback, which
        // may be null.
        fun createIMFragment(lover: IAiBoyFriend.Lover?,callBack: ((IAiBoyFriend.Lover)->Unit)?): AIBFIMFragment {
            return AIBFIMFragment().apply {
                val bundle = Bundle().apply {
                    putParcelable("key_bf_love_info", lover)
                }
                onLoverChanged = callBack
                arguments = bundle
            }
        }

        // No arguments are set; the only input is the selection callback passed to
        // setLoverSelectedCallback.
        fun createCreateOrSelectFragment(callBack: ((IAiBoyFriend.Lover?)->Unit)?): AIBFCreateOrSelectFragment {
            return AIBFCreateOrSelectFragment().apply {
                setLoverSelectedCallback (callBack)
            }
        }

        // Maps a CreateWayType value to the generate type that GenerateAiBoyFriendActivity reads,
        // e.g. FUSION gives 5 and UPLOAD_DEFINE gives 4; no value maps to 3, and any other input
        // gives -1.
        private fun toGenerateType(type: Int): Int {
            return when (type) {
                CreateWayType.START.value -> 1
                CreateWayType.USER_STYLE.value -> 2
                CreateWayType.UPLOAD_DEFINE.value -> 4
                CreateWayType.FUSION.value -> 5
                else -> -1
            }
        }

        // Suspends until the dialog reports a choice, then resumes with the same mapping as
        // toGenerateType; if the dialog never calls back, the caller stays suspended.
        suspend fun showSelectCreateBFDialog(fm: FragmentManager?): Int{
            return suspendCancellableCoroutine { cancellable ->
                SelectCreateBFDialogFragment.center(fm){type->
                    cancellable.resume(
                        when (type) {
                            CreateWayType.START.value -> 1
                            CreateWayType.USER_STYLE.value -> 2
                            CreateWayType.UPLOAD_DEFINE.value -> 4
                            CreateWayType.FUSION.value -> 5
                            else -> -1
                        }
                    )
                }
            }
        }

        // Runs only when IActivityOwner has a current activity; with none, nothing is shown and
        // callBack is never called. The work runs on Main because it shows a dialog, and a null fm
        // falls back to that activity's supportFragmentManager.
        fun generateAiBoyFriend(fm: FragmentManager ?=null,callBack: (IAiBoyFriend.Lover?)->Unit){
            loadServer(IActivityOwner::class.java).curActivity()?.get()?.let { activity ->
                run {
                    GlobalScope.launch(Dispatchers.Main){
                        val type = showSelectCreateBFDialog(fm?:activity.supportFragmentManager)
                        // -1 means the choice did not map to a known way, so the caller gets null
                        // and no activity is started.
                        if(type == -1){
                            callBack(null)
                            return@launch
                        }
                        val bundle = Bundle().apply {
                            this.putInt("key_generate_type",type)
                        }
                        // Here the receiver is the launched coroutine's scope; the bundle carries
                        // the generate type under "key_generate_type".
                        this.launchActivityWithCallback(
                            GenerateAiBoyFriendActivity::class.java,
                            bundle
                        ) {
                            // The started activity reports the created companion through this
                            // hook, which forwards it unchanged to the caller.
                            it.loverCallback = { lover ->
                                callBack(lover)
                            }
                        }
                    }
                }
            }
        }

        // Skips the dialog: the caller supplies the CreateWayType value directly, e.g. USER_STYLE
        // becomes 2. return@run leaves the run block, which is the whole body, so an unknown type
        // gives null and launches nothing.
        fun generateAiBoyFriendByType(type: Int, callBack: (IAiBoyFriend.Lover?)->Unit){
            run {
                val generateType = toGenerateType(type)
                if(generateType == -1){
                    callBack(null)
                    return@run
                }
                val bundle = Bundle().apply {
                    this.putInt("key_generate_type",generateType)
                }
                // this@Companion is the receiver for the launch helper, whatever receiver the
                // enclosing block has.
                this@Companion.launchActivityWithCallback(
                    GenerateAiBoyFriendActivity::class.java,
                    bundle
                ) {
                    it.loverCallback = { lover ->
                        callBack(lover)
                    }
                }
            }
        }

        // Holds a single slot that each setCreateCallback call replaces; createFromList reads it
        // only when a result arrives, so the callback set last at that moment receives the
        // companion.
        private var listCreateCallback: ((IAiBoyFriend.Lover?) -> Unit)? = null

        /**
         * The companion list hands over what to do with a companion made from its create item
         * (the list has [count] companions then).
         */
        fun setCreateCallback(count: Int, callback: ((IAiBoyFriend.Lover?) -> Unit)?) {
            listCreateCallback = callback
        }

        /** The list's create item: when one more companion may be made, asks how and makes it. */
        suspend fun createFromList() {
            if (!isCanCreateNewBF()) return
            // Passes no FragmentManager, so the choice dialog uses the current activity's manager.
            generateAiBoyFriend { lover -> listCreateCallback?.invoke(lover) }
        }

        // Asks the server for the companion list and retries once when ec is non-zero; the second
        // result is used whatever its ec. A missing can_create_more counts as false.
        suspend fun isCanCreateNewBF(left: Boolean = false): Boolean {
            // Starts at 3 and is replaced by the size of the returned list when there is one, e.g.
            // a list of 5 companions puts 5 into the toast text.
            var maxCount = 3
            var isCanCreate = false
            var result = ApiServiceFactory.create(AiBoyFriendApi::class.java).fetchAiBFList()
            if (result.ec != 0) {
                result = ApiServiceFactory.create(AiBoyFriendApi::class.java).fetchAiBFList()
            }
            result.data?.lists?.size?.let {
                maxCount = it
            }
            result.data?.can_create_more?.let {
                isCanCreate = it
            }
            if (!isCanCreate) {
                // The toast is shown on Main; left picks the text variant used for the left-slide
                // entry.
                withContext(Dispatchers.Main) {
                    if (left) {
                        ToastUtils.show(ResUtils.getString(R.string.meteor_create_bf_max_count_left_slide,maxCount))
                    } else {
                        ToastUtils.show(ResUtils.getString(R.string.meteor_create_bf_max_count,maxCount))
                    }
                }
            }
            return isCanCreate
        }

        // Edits the JsonObject held by AdjectiveInitiator.configLiveData in place without
        // setValue, so config observers are not notified. Nothing is written unless the config has
        // an "ai" object, and Gson stores a null lover as JSON null.
        suspend fun setCurLoverInfo(lover: IAiBoyFriend.Lover?) {
            val value = AdjectiveInitiator.configLiveData.value
            if (value != null && value.has("ai")) {
                val element = value.get("ai")
                if (element is JsonObject) {
                    element.add("lover", lover?.let { mLover ->
                        Gson().toJsonTree(mLover).asJsonObject
                    })
                }
            }
            logDebug("setCurLoverInfo---------" + AdjectiveInitiator.configLiveData.value)
        }

        // Reverses setCurLoverInfo and returns null when "ai" or "lover" is missing; a JSON null
        // "lover" also gives null, since Gson parses "null" to null.
        fun parseLoverFromJson(json: JsonObject?) : IAiBoyFriend.Lover? {
            if (json != null && json.has("ai")) {
                val element = json.get("ai")
                if (element is JsonObject && element.has("lover")) {
                    element.get("lover")?.let {
                        return GsonHelper.getInstance().fromJson(it.toString(), IAiBoyFriend.Lover::class.java)
                    }
                }
            }
            return null
        }

        // A null shortUrl does nothing. Otherwise the short link is exchanged with one retry on a
        // non-zero ec, reduced to host and path, and a null result is passed on as an empty
        // string.
        suspend fun handleExchangeUrlToDownload(shortUrl: String?,title: String?= null) {
            if(shortUrl==null){
                return
            }
            var exchangeDownloadUrl = ApiServiceFactory.create(AiBoyFriendApi::class.java).exchangeDownloadUrl(shortUrl)
            if(exchangeDownloadUrl.ec!=0){
                exchangeDownloadUrl = ApiServiceFactory.create(AiBoyFriendApi::class.java).exchangeDownloadUrl(shortUrl)
            }
            val url = UrlParse.getUrlHostAndPath(exchangeDownloadUrl.data?.url)
            DownloadHelper.downLoadMultiMedia(url.orEmpty())
        }

        // Uses the same exchange as the download path, with one retry on a non-zero ec, but shows
        // the share dialog with the reduced URL and title; the URL there may be null.
        suspend fun handleExchangeUrlToShare(fm: FragmentManager?,shortUrl: String?,title: String?) {
            if(shortUrl==null){
                return
            }
            var exchangeDownloadUrl = ApiServiceFactory.create(AiBoyFriendApi::class.java).exchangeDownloadUrl(shortUrl)
            if(exchangeDownloadUrl.ec!=0){
                exchangeDownloadUrl = ApiServiceFactory.create(AiBoyFriendApi::class.java).exchangeDownloadUrl(shortUrl)
            }
            val url = UrlParse.getUrlHostAndPath(exchangeDownloadUrl.data?.url)
            MeteorShareOrInviteDialogFragment.show(fm,url,title)
        }

    }

    override fun coldStartForUserAgreement(application: Application) {
        super.coldStartForUserAgreement(application)
        // Stored before registration, so the application getter is already set when other modules
        // first reach this service.
        app = application
        // The same instance is registered for both interfaces, so loadServer returns this object
        // for either one.
        this.registeServer(
            IAiBoyFriend::class.java,
            this
        )
        this.registeServer(ICreateChangeAIBoyFriend::class.java, this)
        AiBoyFriendManager.init()
        // 注册监听
        AdjectiveInitiator.configLiveData.observeForever(Observer<JsonObject?> { config ->
            if(config?.has("set_wallpaper_limit")==true){
                val dayCount = config.get("set_wallpaper_limit")
                // Sets the daily wallpaper limit that WallpaperHelper applies.
                WallpaperHelper.maxDailyCount = dayCount.asInt
            }
            if(config?.has("ai")==true){
                val model = config.get("ai")
                // The whole "ai" element is handed to the manager on every config change that
                // contains it.
                AiBoyFriendManager.updateConfig(model)
            }
        })
    }

    /**
     * A companion was just made and is the current one now: it is kept as the current companion of
     * the app config, and the open screens that show one switch to it.
     */
    override fun createChangeBF(lover: IAiBoyFriend.Lover?) {
        lover ?: return
        // The config write is queued on Main, so when this is called on the main thread it takes
        // effect after changeAIBF below has returned.
        GlobalScope.launch(Dispatchers.Main) { setCurLoverInfo(lover) }
        loadServer(IChangeAIBoyFriend::class.java).changeAIBF(lover)
    }

    override fun createBFLiveData(): MutableLiveData<IAiBoyFriend.Lover> {
       return createLoverLiveData
    }

    override fun deleteBFLiveData(): MutableLiveData<IAiBoyFriend.Lover> {
        return deleteLoverLiveData
    }

    override fun fetch50005DotList(): MutableLiveData<List<String>> {
        return dot50005ListLiveData
    }

    override fun fetchAIBFUnReadCount(): MutableLiveData<Int> {
        return unreadCountLiveData
    }

    override fun fetchActionScriptLiveData(): MutableLiveData<IAiBoyFriend.BFActionMsgInfo> {
        return actionScriptLiveData
    }

    override fun fetchCancelBFSaidMsg(): MutableLiveData<Boolean> {
        return cancelBFSaidMsgLiveData
    }

    override fun fetchCancelBFSaidVoiceMsg(): MutableLiveData<Boolean> {
        return cancelBFSaidVoiceMsgLiveData
    }

    /**
     * The path is resolved by AiBoyFriendManager for the given model key; fetchCocosCachePath does
     * the same for the cache location.
     */
    override fun fetchCocos2dH5Path(model: String): String {
        return AiBoyFriendManager.getH5Path(model)
    }

    override fun fetchCocos2dH5State(): MutableLiveData<Int> {
        return cocos2dH5StateLiveData
    }

    override fun fetchCocos2dInitSuccess(): MutableLiveData<Boolean> {
        return cocos2dInitSuccessLiveData
    }

    override fun fetchCocosCachePath(model: String): String {
        return AiBoyFriendManager.getCachePath(model)
    }

    override fun fetchHideGiftLiveData(): MutableLiveData<Boolean> {
      return hideGiftLiveData
    }

    /**
     * Runs on GlobalScope's default dispatcher, hence postValue. On a non-zero ec the call is made
     * once more, and that second data is posted even when it is null.
     */
    override fun fetchInteractionInfo() {
        GlobalScope.launch {
            ApiServiceFactory.create(AiBoyFriendApi::class.java).fetchInteractionInfo().let {
                if(it.ec == 0){
                    interactionLiveData.postValue(it.data)
                }
                else{
                    interactionLiveData.postValue(ApiServiceFactory.create(AiBoyFriendApi::class.java).fetchInteractionInfo().data)
                }
            }
        }
    }

    override fun fetchInteractionLiveData(): MutableLiveData<IAiBoyFriend.InteractionData> {
        return interactionLiveData
    }

    override fun fetchIntimacyInfo(): MutableLiveData<IAiBoyFriend.IntimacyInfo> {
        return intimacyInfoLiveData
    }

    override fun fetchMakeDecision(): MutableLiveData<Boolean> {
        return makeDecisionLiveData
    }

    override fun fetchNewBFMsg(): MutableLiveData<Int> {
        return newBFMsgLiveData
    }

    override fun fetchNoClickViewShow(): MutableLiveData<Boolean> {
        return noClickViewShowLiveData
    }

    override fun fetchPlayScriptInfo(): MutableLiveData<IAiBoyFriend.PlayScriptInfo> {
        return playScriptInfoLiveData
    }

    override fun fetchPostMsg50003(): MutableLiveData<Pair<Int,String>> {
        return postMsg50003LiveData
    }

    override fun fetchPostMsg50004(): MutableLiveData<Pair<Int,String>> {
        return postMsg50004LiveData
    }

    override fun fetchPostMsg50005(): MutableLiveData<Pair<Int,String>> {
        return postMsg50005LiveData
    }

    override fun modifyBoyFriendAvatar(loveId: String){
        val bundle = Bundle()
        // The avatar screen receives the companion id under "key_lover".
        bundle.putString("key_lover",loveId)
        this.launchActivity(ModifyAvatarActivity::class.java,bundle)
    }

    override fun modifyBoyFriendBackground(loveId: String){
        // Opens the background editor inside CommonShowFmActivity, which receives the fragment
        // class name under "fragment_name", true for "extra_not_title" and the companion id under
        // "key_lover".
        Intent().let {
            it.putExtra("fragment_name", ModifyBoyFriendBackgroundFragment::class.java.name)
            it.putExtra("extra_not_title", true)
            it.putExtra("key_lover",loveId)
            this.launchActivity(CommonShowFmActivity::class.java,it)
        }
    }

    override fun restartDelayInteractTask(): MutableLiveData<Boolean> {
        return restartDelayInteractTaskLiveData
    }

    override fun showMoodValue() {
        // Shown on Main using the current activity's FragmentManager, which is null when
        // IActivityOwner has no current activity.
        GlobalScope.launch(Dispatchers.Main) {
            AIBFMoodValuesDialogFragment.show(loadServer(IActivityOwner::class.java).curActivity()?.get()?.supportFragmentManager)
        }
    }

    override fun skipBFList(skip: Boolean?) {
        run {
            // Opens the create-or-select list through AIBFCreateOrSelectFragment.start.
            AIBFCreateOrSelectFragment.start()
        }
    }

    override fun startAccompanySleepAc(value: String?){
        this.launchActivity(AccompanySleepActivity::class.java)
    }

    /**
     * Waits for AiBoyFriendManager to finish init by checking every 200 ms on Main, e.g. if init
     * ends at 450 ms, the checks at 0, 200 and 400 ms fail and the host opens at about 600 ms.
     */
    override fun startAiBoyFriend() {
        startJob?.cancel()
        startJob = GlobalScope.launch(Dispatchers.Main) {
            while(!AiBoyFriendManager.initFinished.get()){
                delay(200)
            }
            AIBFMainFragment.startHostActivity()
        }
    }

    override fun startBoyFriendDress(loveId: String){
        // The lover request runs inside a Main coroutine; a missing data or lover does nothing,
        // and so does a null application.
        GlobalScope.launch(Dispatchers.Main){
            ApiServiceFactory.create(AiBoyFriendApi::class.java)
                .fetchLoverInfo(loveId).data?.lover?.let {
                    application?.applyLover(it)
                }
        }
    }

    override fun startBoyFriendFaceChange(loveId: String) {
        // Does nothing while app is null, i.e. before coldStartForUserAgreement.
        app?.apply {
            this.changeFace(loveId)
        }
    }

    override fun startCocos2dH5(url: String?) {
        // Passes the URL, which may be null, straight to Cocos2dH5Fragment.open.
        Cocos2dH5Fragment.open(url)
    }

    override fun startFocusAc(value: String?){
        this.launchActivity(FocusActivity::class.java)
    }

    override fun cocos2dH5JsBridgeData(): MutableLiveData<Pair<Int,String>> {
        return cocos2dH5JsBridgeLiveData
    }

}
