/*
 * Sets up app-wide services when the module starts. coldStart stores the Application in the
 * companion's context and registers an activity tracker, upload providers and this object as
 * remote logger with the service registry. coldStartForUserAgreement then starts logging,
 * analytics, the player cache, config fetching, remote logging and FFmpeg. Anything that reads
 * context depends on coldStart having run first, including buildSignParams,
 * ActivityRecordCallbacks and the upload provider's database calls. SimpleUploadProvider keeps its
 * pending posts in LiveData and, whenever that list or a post's state changes, starts at most one
 * upload per post type.
 */
package com.zenmerex.adventive

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.alibaba.ha.adapter.AliHaAdapter
import com.alibaba.ha.adapter.AliHaConfig
import com.alibaba.ha.adapter.Plugin
import com.alibaba.ha.adapter.service.tlog.TLogLevel
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.alibaba.motu.tbrest.utils.AppUtils
import app.analytics.GrowingIoHelper
import app.crash.CrashReporter
import app.crypto.CryptoHelper
import app.network.Http
import app.devicesecurity.DeviceSecurityReporter
import app.upload.ContentPostHelper
import app.upload.MediaEntityMapper
import upload.analysis.ServerUploadSink
import app.upload.task.ServerPostTaskDispatcher
import com.arthenica.mobileffmpeg.FfmpegInitializer
import app.util.AppInfo
import app.util.NetworkUtils as NetUtils
import app.util.AppContextHolder
import app.toast.ToastShower
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.luck.picture.lib.ResProgressHelper
import com.luck.picture.lib.ResUpdateInfoHelper
import com.luck.picture.lib.tools.PictureFileUtils
import com.zenmerex.adventive.upload.ImMediaUploadFileTracker
import com.zenmerex.router.BaseModel
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.aliyun.IRemoteLog
import com.zenmerex.router.config.IAppConfig
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.global.MoudleInitiator
import com.zenmerex.router.im.IImMediaUploadProvider
import com.zenmerex.router.upload.IUploadProvider
import com.zenmerex.router.upload.MediaPostEntity
import com.zenmerex.router.upload.PostEntity
import com.zenmerex.router.upload.ServerPostEntity
import com.zenmerex.router.appDataBase
import com.zenmerex.router.registeServer
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig
import com.ut.device.UTDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.lang.ref.SoftReference

class AdjectiveInitiator : MoudleInitiator(), IAppConfig, IRemoteLog {
    override fun fetchAppConfig() {

        // Runs on GlobalScope, so the retry loop is tied to no lifecycle and goes on until a
        // success or the fifth attempt.
        GlobalScope.launch(Dispatchers.IO) {

            // 最多尝试 5 次, 每次失败后等待 1 秒
            repeat(5) { fetchTime ->
                val api =
                    Http.createService(AppConfigApi::class.java)


                // A thrown exception becomes null, which fails the ec check below and counts as
                // one failed attempt.
                val postAppConfig = try {
                    api.postAppConfig(buildSignParams())
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                Logger.d("fetchTime-$fetchTime---app-config--->" + Http.gson?.toJson(postAppConfig))
                // ec 0 is success. The data is published, the guest check runs and unfinished post
                // tasks are restored, so restoring only happens after a good fetch; return@launch
                // ends the whole coroutine, not just this repeat step.
                if (postAppConfig?.ec == 0) {
                    configLiveData.postValue(postAppConfig?.data?.asJsonObject)
                    handleModel(postAppConfig)

                    ContentPostHelper.restoreUnfinishedTasks()
                    return@launch
                }
                // fetchTime runs 0 to 4, so after the fifth failure observers receive null instead
                // of waiting for ever.
                if (fetchTime == 4) {
                    configLiveData.postValue(null)
                }
                delay(1000)
            }
        }

    }

    /**
     * Only a login_id of exactly 0 triggers the guest report; a null model or login_id skips it.
     * The report is posted to the main dispatcher because this is called from the IO coroutine.
     */
    private fun handleModel(model: BaseModel<JsonElement>?) {
        model?.login_id?.takeIf { it == 0L }?.let {
            GlobalScope.launch(Dispatchers.Main) {
                DeviceSecurityReporter.reportGuest(model.guest_id.toString())
            }
        }
    }

    override fun coldStart(
        application: Application
    ) {
        super.coldStart(application)
        // The companion's context is lateinit, so every later step that reads it depends on this
        // assignment happening first.
        context = application
        // One ComponentImp is both the lifecycle callback that fills its lists and the
        // IActivityOwner service, so the registered owner sees exactly what the callbacks
        // recorded.
        val imp = ComponentImp()
        application.registerActivityLifecycleCallbacks(imp)
        registeServer(IActivityOwner::class.java, imp)

        registeServer(IImMediaUploadProvider::class.java, ImMediaUploadFileTracker)

        val simpleUploadProvider = SimpleUploadProvider()

        registeServer(IUploadProvider::class.java, simpleUploadProvider)

        registeServer(IRemoteLog::class.java, this)

        // The same SimpleUploadProvider instance backs both the upload service and the picture
        // library's progress helper, so both share one pending-post list.
        ResUpdateInfoHelper.mResProgressHelper = simpleUploadProvider
    }

    override fun coldStartForUserAgreement(application: Application) {
        super.coldStartForUserAgreement(application)

        // initLogger runs before fetchAppConfig so the adapter is attached before the retry loop's
        // Logger.d calls.
        initLogger()
        GrowingIoHelper.init(application)

        SuperPlayerGlobalConfig.getInstance().run {
            maxCacheItem = 5
            enableHWAcceleration = true
        }

        ImMediaUploadFileTracker.restoreRecords()
        fetchAppConfig()
        initHa(application)
        FfmpegInitializer.init()
        // 设备id记录
        val did = UTDevice.getUtdid(application)
        // Attaches the device id to crash reports under the key deviceid.
        CrashReporter.setExtraData(application, "deviceid", did)

    }

    /**
     * Starts the remote log service with the tlog plugin and sets the tlog level to DEBUG. It then
     * records every activity and fragment event and starts a periodic monitor.
     */
    private fun initHa(h: Application) {
        val config = AliHaConfig().apply {
            appKey = "YOUR_APP_KEY"
            appSecret = "YOUR_APP_SECRET"
            rsaPublicKey =
                "YOUR_RSA_PUBLIC_KEY"
            appVersion = AppInfo.getVersionName(h)
            channel = "xiaomi"
            userNick = null
            application = h
            context = h
            isAliyunos = false
        }
        AliHaAdapter.getInstance().addPlugin(Plugin.tlog)
        AliHaAdapter.getInstance().openDebug(false)
        AliHaAdapter.getInstance().start(config)
        TLogService.changeLogLevel(TLogLevel.DEBUG)

        h.registerActivityLifecycleCallbacks(ActivityRecordCallbacks())
        // 每 25 秒上报一次内存和网络状态
        GlobalScope.launch(Dispatchers.IO) {
            // At 25 seconds per pass, Int.MAX_VALUE passes outlast any process, so this loop runs
            // for the life of the process, sending memory info and then the network class each
            // time.
            repeat(Int.MAX_VALUE) {
                reportLog("key_application_record", "memory monitor", AppUtils.dumpMeminfo(h))

                reportLog("key_application_record", "net monitor", NetUtils.getNetWorkClass())

                delay(25_000)
            }
        }
    }

    /**
     * Background and foreground transitions go under the same module key as the periodic monitor.
     */
    override fun enterBackground() {
        super.enterBackground()
        reportLog("key_application_record", "", "enterBackground")
    }

    override fun enterForeground() {
        super.enterForeground()
        reportLog("key_application_record", "", "enterForeground")
    }

    /**
     * Delegates to the companion so instance callers and static callers share one reporting path.
     */
    override fun reportLog(module: String, tag: String, content: String) {
        Companion.reportLog(module, tag, content)
    }

    private fun initLogger() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(true)
            .tag("开发打印日志-->")
            .build()

        class FilteringLogAdapter(formatStrategy: FormatStrategy) :
            AndroidLogAdapter(formatStrategy) {
            // Returning false for every priority and tag keeps this adapter from printing
            // anything.
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                //在这里拦截级别,标签
                return false
            }
        }
        Logger.addLogAdapter(FilteringLogAdapter(formatStrategy))
    }

    /**
     * Keeps two lists of FragmentActivity instances, newest last. createdActivities holds an
     * activity from create until destroy; visibleActivities holds it from create or resume until
     * pause or destroy. Activities that are not FragmentActivity are ignored by every callback.
     */
    private class ComponentImp : Application.ActivityLifecycleCallbacks,
        IActivityOwner {
        private val createdActivities = arrayListOf<FragmentActivity>()

        private val visibleActivities = arrayListOf<FragmentActivity>()


        /**
         * Returns the most recently created activity still alive, wrapped in a SoftReference so
         * the caller's handle does not hold it strongly; null when none exist.
         */
        override fun curActivity(): SoftReference<FragmentActivity>? = when {
            createdActivities.isEmpty() -> null

            else -> SoftReference(
                createdActivities.last()
            )
        }

        /**
         * Falls back to curActivity when every activity is paused, so this returns null only when
         * no activity exists at all.
         */
        override fun curVisibleActivity(): SoftReference<FragmentActivity>? = when {
            visibleActivities.isEmpty() -> curActivity()

            else -> SoftReference(
                visibleActivities.last()
            )
        }

        /**
         * Only calls finish. The entries leave the list later, in onActivityDestroyed.
         */
        override fun finishAllActivity() {
            createdActivities.forEach {
                it.finish()
            }
        }


        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {

        }

        override fun onActivityDestroyed(activity: Activity) {
            if (activity !is FragmentActivity) return
            createdActivities.remove(activity)
            visibleActivities.remove(activity)

        }

        override fun onActivityPaused(activity: Activity) {
            if (activity !is FragmentActivity) return
            visibleActivities.remove(activity)
        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivityCreated(
            activity: Activity,
            savedInstanceState: Bundle?
        ) {
            if (activity !is FragmentActivity) return
            // A new activity counts as visible at once, before it resumes.
            createdActivities.add(activity)
            visibleActivities.add(activity)

        }

        override fun onActivityResumed(activity: Activity) {
            if (activity !is FragmentActivity) return
            // The contains check avoids a duplicate after onActivityCreated. Example: A and B are
            // created, giving [A, B]; B pauses, giving [A]; A resumes, and A is already present,
            // so the list stays [A].
            if (!visibleActivities.contains(activity)) visibleActivities.add(
                activity
            )
        }
    }

    // region retrofit定义
    interface AppConfigApi {
        /**
         * The form fields come from buildSignParams, and fetchAppConfig treats an ec of 0 in the
         * returned BaseModel as success.
         */
        @FormUrlEncoded
        @POST("/v1/app/config")
        suspend fun postAppConfig(@FieldMap params: Map<String, String>): BaseModel<JsonElement>
    }

    // endregion

    private class ActivityRecordCallbacks :
        FragmentManager.FragmentLifecycleCallbacks(),
        Application.ActivityLifecycleCallbacks {
        /**
         * Besides logging, registers this same object as recursive fragment callbacks on each
         * FragmentActivity, so fragments in nested child managers are reported too.
         * onActivityDestroyed unregisters it.
         */
        override fun onActivityCreated(
            activity: Activity?,
            savedInstanceState: Bundle?
        ) {
            // The crash-report key is the activity's class name, or an empty string when activity
            // is null.
            CrashReporter.setExtraData(
                context,
                activity?.javaClass?.name ?: "",
                "created"
            )
            reportLog("key_activity_record", activity.toString(), "created")
            if (activity is FragmentActivity) {
                activity.supportFragmentManager.registerFragmentLifecycleCallbacks(this, true)
            }
        }

        override fun onActivityDestroyed(activity: Activity?) {
            reportLog("key_activity_record", "$activity", "destroyed")
            if (activity is FragmentActivity) {
                activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
            }
        }

        override fun onActivityPaused(activity: Activity?) {
            reportLog("key_activity_record", activity.toString(), "pause")
        }

        override fun onActivityResumed(activity: Activity?) {
            reportLog("key_activity_record", activity.toString(), "resumed")
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            reportLog("key_activity_record", "$activity", "onActivitySaveInstanceState:")
        }

        override fun onActivityStarted(activity: Activity?) {
            reportLog("key_activity_record", "$activity", "started")
        }


        override fun onActivityStopped(activity: Activity?) {
            reportLog("key_activity_record", "$activity", "stopped")
        }


        /**
         * Only fragment create, resume, detach and destroy are reported; the other callbacks keep
         * their default no-op behaviour.
         */
        override fun onFragmentCreated(
            fm: FragmentManager,
            f: Fragment,
            savedInstanceState: Bundle?
        ) {
            super.onFragmentCreated(fm, f, savedInstanceState)
            reportLog("key_fragment_record", "$f", "created")
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)
            reportLog("key_fragment_record", "$f", "Destroyed")

        }

        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            super.onFragmentDetached(fm, f)
            reportLog("key_fragment_record", "$f", "detached")
        }


        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            super.onFragmentResumed(fm, f)
            reportLog("key_fragment_record", "$f", "resumed")
        }
    }

    /**
     * Queues ServerPostEntity uploads, runs them through ServerPostTaskDispatcher, mirrors them to
     * the database and exposes per-media progress to the picture library.
     */
    private class SimpleUploadProvider : IUploadProvider,
        ResProgressHelper, Observer<PostEntity?> {

        /**
         * 待发布的帖子列表
         */
        private val pendingPosts = arrayListOf<ServerPostEntity>()

        /**
         * The LiveData holds the pendingPosts list object itself, so each setValue or postValue
         * republishes the mutated list, not a snapshot.
         */
        private val postsLiveData = MutableLiveData<List<ServerPostEntity>>(pendingPosts)

        /**
         * 每个帖子对应的上传任务
         */
        private val progressMap = mutableMapOf<ServerPostEntity, ServerUploadSink>()

        init {
            // observeForever has no owner, so this observer lives as long as the provider. On each
            // publish it subscribes the provider to every post's stateChange and then schedules
            // uploads; LiveData ignores re-adding an observer it already has.
            postsLiveData.observeForever(object : androidx.lifecycle.Observer<List<ServerPostEntity>?> {
                override fun onChanged(t: List<ServerPostEntity>?) {
                    t?.run {
                        forEach {
                            it.stateChange.observeForever(this@SimpleUploadProvider)
                        }
                        startPendingUploads()
                    }
                }
            })
        }

        /**
         * 准备媒体数据。
         * @return [true]，只有当 [postEntity] 的所有媒体文件都准备好了，才会返回 [true]
         */
        private fun prepareMedia(postEntity: ServerPostEntity) = kotlin.run {
            // For a media with neither a realPath nor a URL, tries resolving its path. If that
            // still yields nothing, the whole call returns false at once. Example: for medias [ok,
            // unresolvable, x], the result is false and x gets no LiveData.
            postEntity.medias.forEach {
                if (it.media?.realPath.isNullOrEmpty() && !MediaEntityMapper.hasMediaUrl(it)) {
                    if (!it.media?.path.isNullOrEmpty()) {
                        it.media?.realPath =
                            PictureFileUtils.getPath(AppContextHolder.getContext(), Uri.parse(it.media?.path))
                    }

                    if (it.media?.realPath.isNullOrEmpty()) return@run false
                }

                // progressChange and stateChange are created only if missing, so observers already
                // attached survive a retry.
                if (it.progressChange == null) it.progressChange = MutableLiveData<PostEntity>(it)
                if (it.stateChange == null) it.stateChange = MutableLiveData<PostEntity>(it)
            }

            return@run true
        }

        /**
         * 订阅前的分发工作应该有这里完成, post 成功或者 廢棄之後, 要重新进行一次下一个贴的调度
         */
        override fun onChanged(t: PostEntity?) {
            // State -1 or 2 reruns scheduling so the next post of that type can start; other
            // states do nothing here.
            when (t?.state) {
                -1 -> {
                    startPendingUploads()
                }
                2 -> {
                    startPendingUploads()
                }
            }
        }

        /**
         * Each post is stopped before the list is cleared: running posts are cancelled, all are
         * marked 3 and deleted from the database. The emptied list is then republished with
         * setValue, which requires the main thread.
         */
        override fun clear() {
            pendingPosts.forEach {
                stopAndRemoveTask(it)
            }
            pendingPosts.clear()

            postsLiveData.value = pendingPosts
        }

        /**
         * 按类型分组, 当某类型没有状态为 1 的任务时, 启动该类型第一个状态为 0 的任务
         */
        private fun startPendingUploads() {
            // linkedMapOf keeps types in first-seen order, and a null type forms its own group.
            // Example: with [A type 1 state 1, B type 1 state 0, C type 2 state 0], type 1 already
            // has a running post so B waits, while C starts.
            val categorized =
                linkedMapOf<Int?, MutableList<ServerPostEntity>>()
            pendingPosts.forEach { pendingPost ->
                pendingPost.run {
                    if (!categorized.containsKey(type)) categorized[type] = mutableListOf()
                    categorized[type]!!.add(pendingPost)
                }
            }

            categorized.forEach { (_, posts) ->
                val readyToStart = posts.none {
                    it.state == 1
                }

                if (readyToStart) {
                    posts.firstOrNull {
                        it.state == 0
                    }?.apply {
                        // A fresh dispatcher is stored under the post so remove and
                        // stopAndRemoveTask can cancel it later; it replaces any earlier entry for
                        // that post.
                        progressMap[this] = ServerPostTaskDispatcher()
                        progressMap[this]?.send(this)
                    }
                }
            }
        }

        /**
         * Sets state 3 after any cancel and drops the dispatcher. The database row is then deleted
         * on ContentPostHelper's scope, after this method returns.
         */
        private fun stopAndRemoveTask(post: ServerPostEntity) {
            if (post.state == 1) progressMap[post]?.cancel()
            post.state = 3

            progressMap.remove(post)
            ContentPostHelper.scope.launch {
                context.appDataBase().postTaskDao().deletePost(post)
            }
        }

        override fun execute(entity: ServerPostEntity) {
            // If any media cannot be prepared, nothing is queued and no database write happens.
            if (!prepareMedia(entity)) return

            // A post already in the list is reset to state 0, and its media are reset to 0 unless
            // they are in state 2, so finished media are kept. A new post is appended instead.
            if (pendingPosts.contains(entity)) {
                entity.state = 0
                entity.medias.filterNot {
                    it.state == 2
                }.forEach { it.state = 0 }
            } else {
                pendingPosts.add(entity)
            }
            // Publishing triggers the observer in init, which starts uploads. The database insert
            // runs afterwards on ContentPostHelper's scope and stores the returned row id in
            // postId.
            postsLiveData.value = pendingPosts
            ContentPostHelper.scope.launch {
                val dao = context.appDataBase().postTaskDao()
                entity.postId = dao.insertPost(entity).toInt()
            }
        }

        /**
         * Recomputed on every publish of postsLiveData. It maps each media of the posts with the
         * given type to its progressChange; if one LocalMedia appears in two posts, the later
         * post's LiveData wins.
         */
        override fun fetchResUpdateInfo(type: Int): LiveData<Map<LocalMedia, LiveData<PostEntity>>> =
            Transformations.map(postsLiveData) { list ->
                val result = mutableMapOf<LocalMedia, LiveData<PostEntity>>()

                list.filter { post ->
                    post.type == type
                }.forEach { post ->
                    post.medias.forEach {
                        result[it.media!!] = it.progressChange
                    }
                }
                result
            }

        override fun query(): LiveData<List<ServerPostEntity>> {
            return postsLiveData
        }

        override fun remove(entity: ServerPostEntity) {
            // A running post is cancelled here: state 3, set before stopAndRemoveTask runs, fails
            // the `state == 1` check there.
            if (entity.state == 1) progressMap[entity]?.cancel()
            entity.state = 3
            pendingPosts.remove(entity)

            // postValue delivers the shortened list on a later main-thread pass, while
            // stopAndRemoveTask below runs at once.
            postsLiveData.postValue(pendingPosts)

            stopAndRemoveTask(entity)
        }
    }

    companion object {
        /**
         * application and appContext are aliases of this property, so reading any of them before
         * coldStart assigns it throws.
         */
        lateinit var context: Application
        val application get() = context
        val appContext get() = context

        /**
         * Holds the config's data object after a successful fetch, or null after five failures; it
         * has no value until one of these happens.
         */
        val configLiveData = MutableLiveData<JsonObject?>()

        /**
         * Initializes CryptoHelper on every call, then sends only the public key, under
         * cPublicKey.
         */
        fun buildSignParams(): Map<String, String> {
            CryptoHelper.init(context)
            return mutableMapOf("cPublicKey" to CryptoHelper.getPublicKey())
        }

        fun reportLog(module: String, tag: String, content: String) {
            // Only failed media uploads show a toast. It is shown on the caller's thread, before
            // the logging starts.
            if (module == "key_media_upload_record" && tag == "fail") {
                ToastShower.show(content)
            }
            // launch without a dispatcher uses Dispatchers.Default, so the caller never blocks on
            // logging. Any Throwable from either logger is caught and printed inside the
            // coroutine.
            GlobalScope.launch {
                try {
                    BuglyLog.e(tag, content)
                    TLogService.loge(module, tag, content)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }
}
