/*
 * Runs the launch screen: once the privacy agreement is accepted, it waits a short delay, reads
 * the remote app config within five seconds, and then opens either a cold-start page or the main
 * page. Meanwhile an optional splash ad with a per-second countdown may be shown. The
 * splashShowing flag blocks handleAppStartMain, so the main page opens only after the splash
 * finishes, is skipped or is clicked. startPending defers a start until the window regains focus
 * when the activity is not resumed. Failures, timeouts and cancellation fall back to starting the
 * main page.
 */
package com.zenmerex.handsome.view.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import app.util.ClipboardUtils
import app.util.ResourceUtils
import app.util.StatusBarUtils
import app.image2.ImageLoader
import app.analytics.GrowingIoHelper
import app.crash.CrashReporter
import app.network.Http
import app.content.label.OperationConfigViewModel
import app.navigation.logObject
import push.manager.PushManager
import app.toolbar.BaseToolbar
import unnamed.setRoundedCorners
import com.galravan.mmutil.AppConfig
import com.galravan.photon.push.PhotonPushManager
import com.google.gson.JsonObject
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.dialog.MeteorAgreementDialogFragment
import com.zenmerex.router.global.ApplicationLifecycleProvider
import com.zenmerex.router.loadServer
import kotlin.coroutines.resume
import kotlinx.android.synthetic.main.activity_welcome.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class WelComeActivity : BaseToolbarActivity(),
                        MeteorAgreementDialogFragment.AgreementDismissListener {

    /**
     * Process-wide flags that outlive any one activity: configInitialized lets the pending
     * application action run once, and appStarted records that a welcome screen was already
     * created.
     */
    companion object {
        private var configInitialized = false
        private var appStarted = false
    }

    val tag = "WelComeActivity"

    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply { layoutRes = -1 }
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        // Runs before the flow starts, because handleAppStartMain later reads the wei_xin_scheme
        // extra written here.
        saveSchemeFromIntent()
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        StatusBarUtils.setStableLayout(this)

        // Without a stored agreement nothing starts here; the flow begins in onDismissed when the
        // agreement dialog reports agreed=true.
        checkAgreement()

        // Every launch after the first one is reported as a hot start
        if (appStarted) {
            loadServer(this, ApplicationLifecycleProvider::class.java)?.apply {
                hotStart(application)
            }
        }
        appStarted = true

        // Only a non-null splash config starts the ad; an exception thrown while displaying it is
        // caught by the handler, which hides the countdown and starts the main page instead.
        OperationConfigViewModel.splashLiveData
                .observe(this, Observer<JsonObject?> {
                    if (it != null) {
                        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT)
                        val handler = CoroutineExceptionHandler { _, throwable ->
                            setSplashShowing(false)
                            timer_tv.visibility = View.GONE
                            startMainWhenResumed()
                            AdjectiveInitiator.reportLog(
                                    "key_net_wel_recode", tag,
                                    "cHExceptionAndStartMain..." + throwable.message
                            )
                        }
                        scope.launch(handler) { displaySplash(this, it) }
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hands the splash value current at teardown back to the view model.
        OperationConfigViewModel.onSplashDisplayed(OperationConfigViewModel.splashLiveData.value)
    }

    /**
     * Set when a start is requested while the activity is not resumed; onWindowFocusChanged
     * consumes it.
     */
    private var startPending = false

    private fun checkAgreement() {
        if (hasAgreed()) {
            handleAppConfig()
            AdjectiveInitiator.reportLog(
                    "key_net_wel_recode", tag, "AgreedUser"
            )
        }
    }

    /**
     * handleAppConfig returns as soon as it has launched its own coroutine, so the privacy request
     * below runs alongside the one-second wait and config fetch, not after them.
     */
    override fun onDismissed(agreed : Boolean) {
        if (agreed) {
            scope.launch {
                handleAppConfig(1000L)
                waitForAgreement()
            }
        }
    }

    private suspend fun waitForAgreement() {
        Http.createService(MeteorAgreementDialogFragment.AgreementApi::class.java)
            .agreePrivacy()
    }


    /**
     * Suspends until configLiveData delivers a value to this activity; a new observer receives an
     * already set value once the owner is active, so a loaded config resumes at once. Removing the
     * observers after the first delivery keeps resume from being called twice; if nothing arrives,
     * only the caller's withTimeout ends the wait.
     */
    private suspend fun fetchConfigAsync() : JsonObject? = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine<JsonObject?> { cont ->
            AdjectiveInitiator.configLiveData
                .observe(this@WelComeActivity, object : Observer<JsonObject?> {
                    override fun onChanged(config : JsonObject?) {
                        config.logObject()
                        AdjectiveInitiator.configLiveData
                            .removeObservers(this@WelComeActivity)
                        cont.resume(config)
                    }
                })
        }
    }

    /**
     * Holds the last fetched config; the accessors just pass the value through.
     */
    private var config : JsonObject? = null
        set(value) {
            field = value
        }
        get() = field

    /**
     * The already-agreed path waits splashDelay (2000 ms) and the dialog path passes 1000 ms; a
     * null value skips the wait.
     */
    private fun handleAppConfig(delayMillis: Long? = splashDelay) {
        // Handles exceptions other than cancellation by logging them and falling back to the main
        // page.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            AdjectiveInitiator.reportLog(
                    "key_net_wel_recode", tag,
                    "cHExceptionAndStartMain..." + throwable.message
            )
            setSplashShowing(false)
            startMainWhenResumed()
        }

        // The pending application action runs at most once per process, however many welcome
        // screens are created.
        if (!configInitialized) {
            HandSomeApplication.pendingAction?.invoke()
            configInitialized = true
        }
        // These requests are fired without waiting; the splash result arrives through the
        // splashLiveData observed in onCreate.
        OperationConfigViewModel.fetchSplash()
        OperationConfigViewModel.fetchPopups()
        scope.launch(exceptionHandler) {
            delayMillis?.let {
                delay(it)
            }
            // The delay sits outside the timeout, so with 2000 ms the launch waits about 7 s at
            // most. On timeout, withTimeout throws a CancellationException, which bypasses the
            // handler above and reaches invokeOnCompletion.
            withTimeout(5 * 1000L) {
                config = fetchConfigAsync()
                if (config == null) {
                    AdjectiveInitiator.reportLog(
                            "key_net_wel_recode",
                            tag,
                            "cFFailedAndStartMain"
                    )
                    // Stops here if the coroutine was cancelled while the fetch returned, so no
                    // second start is triggered.
                    ensureActive()
                    handleAppStartMain()
                } else {
                    config?.let {
                        AdjectiveInitiator.reportLog(
                                "key_net_wel_recode",
                                tag,
                                "configFetchSuccess"
                        )
                        AppConfig.handleAppConfigUploadSize(it)
                        ensureActive()
                        applyConfig(it)
                    }
                }
            }
        }.invokeOnCompletion {
            if (it is CancellationException) {
                setSplashShowing(false)
                startMainWhenResumed()
            }
        }
    }

    // Starts the main page right away when resumed, otherwise once the window gets focus
    private fun startMainWhenResumed(scheme : String = "") {
        // Any state below RESUMED, including STARTED, only marks the start as pending.
        if (lifecycle.currentState != Lifecycle.State.RESUMED) {
            startPending = true
            return
        }
        logPushClickIfEnabled()
        handleAppStartMain(scheme)
    }

    private fun handleAppStartMain(schans: String = "") {
        // Returns while a splash is showing, because its countdown, skip button or click starts
        // the main page itself.
        if (splashShowing) {
            return
        }
        if (isFinishing) {
            return
        }
        // Runs in the scope because resolving a scheme needs a suspending network call.
        scope.launch {
            val params = Intent()
            if (schans.isNotEmpty()) {
                params.putExtra("splash_scheme", schans)
            }
            val intent = intent
            val extras = intent?.extras
            val scheme = extras?.getString("wei_xin_scheme")

            // Without a launch-uri extra, a pushParams extra is forwarded when present; otherwise
            // the main page opens with only the optional splash_scheme.
            if (intent == null || extras == null || scheme == null) {
                intent?.getStringExtra("pushParams")?.apply {
                    params.putExtra("pushParams", this)
                    launchActivity(MainActivity::class.java, params)
                    return@launch
                }
                launchActivity(MainActivity::class.java, params)
                return@launch
            }
            when {
                scheme.isEmpty()     -> launchActivity(MainActivity::class.java, params)
                scheme.isNotEmpty() -> {
                    // The scheme is resolved to a push url by the server
                    val homeApi = Http.createService(HomeApi::class.java)
                    // A null response, data or url leaves pushParams unset and the main page still
                    // opens; the clipboard is cleared only when a url comes back.
                    homeApi.fetchDecodeUrl(scheme)
                        ?.data
                        ?.url
                        ?.let {
                            ClipboardUtils.clearClipboard()
                            params.putExtra("pushParams", it)
                        }

                    launchActivity(MainActivity::class.java, params)
                }
            }
        }
    }

    // Keeps the launch uri as the scheme extra of the intent
    private fun saveSchemeFromIntent() {
        // Example: a uri-launched intent gains wei_xin_scheme; with no data or an empty string
        // nothing is added, so handleAppStartMain takes its plain path.
        this.intent?.apply {
            data?.toString()
                ?.let {
                    if (it.isNotEmpty()) {
                        Bundle().apply {
                            putString("wei_xin_scheme", it)
                            this@WelComeActivity.intent?.putExtras(this)
                        }
                    }
                }
        }
    }

    override fun onWindowFocusChanged(hasFocus : Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Clearing splashShowing first lets the deferred start pass the guard in
        // handleAppStartMain.
        if (hasFocus && startPending) {
            splashShowing = false
            startMainWhenResumed()
            startPending = false
        }
    }


    /**
     * True from displaySplash until the countdown ends, skip is pressed or the image is clicked.
     */
    private var splashShowing = false

    private fun setSplashShowing(showing : Boolean) {
        splashShowing = showing
    }

    /**
     * Default wait before fetching the config on the already-agreed path.
     */
    private var splashDelay = 2000L

    /**
     * The scope passed in is the launching coroutine; it is checked every second so that
     * cancellation stops the countdown.
     */
    private suspend fun displaySplash(scope : CoroutineScope, config : JsonObject?) {
        setSplashShowing(true)
        splash_iv.visibility = View.VISIBLE

        timer_tv.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_15))
        var interval : Int? = config?.get("interval")?.asInt
        var skipTime : Int? = config?.get("skip_time")?.asInt
        var imageUrl : String? = config?.get("image_url")?.asString
        val id : String? = config?.get("id")?.asString
        val action : String? = config?.get("action")?.asString
        GrowingIoHelper.sendCustomEvent("open_screen_show", mapOf("open_screen_id" to (id ?: "")))

        ImageLoader.with(this)
            .load(imageUrl).into(splash_iv)
        // A click opens the main page with the splash action as splash_scheme and finishes this
        // activity.
        splash_iv.setOnClickListener {
            setSplashShowing(false)
            startMainWhenResumed(action ?: "")
            GrowingIoHelper.sendCustomEvent(
                "open_screen_click",
                mapOf(
                    "open_screen_id" to (id ?: ""),
                    "open_screen_duration" to (interval ?: 0),
                    "open_screen_skip_duration" to (skipTime ?: 0)
                )
            )
            finish()
        }
        // One step per second; the skip button shows once the skip time is reached
        for (i in 0 until interval!!) {
            scope.ensureActive()
            // Example: interval 5 and skip_time 3 give 3+i >= 5 from i = 2, so the skip button
            // appears after two seconds and stays for the last three.
            if (skipTime!! + i >= interval) {
                timer_tv.text = "跳过"
                timer_tv.visibility = View.VISIBLE
                timer_tv.setOnClickListener {
                    setSplashShowing(false)
                    GrowingIoHelper.sendCustomEvent(
                        "open_screen_skip",
                        mapOf("open_screen_id" to (id ?: ""))
                    )
                    startMainWhenResumed()
                }
            }
            delay(1000)
            // After the last second's delay (i = 4 for interval 5) the flag is cleared and the
            // main page starts.
            if (i == interval - 1) {
                splashShowing = false
                GrowingIoHelper.sendCustomEvent(
                    "open_screen_full_show",
                    mapOf("open_screen_id" to (id ?: ""), "open_screen_duration" to (interval ?: 0))
                )
                startMainWhenResumed()
            }
        }
    }

    /**
     * Opens ColdStartActivity only when cold_boot.ab_mode is new_user_activate and is_done is
     * false; every other config, including one without cold_boot, goes to handleAppStartMain.
     */
    private fun applyConfig(config: JsonObject?) {
        config?.apply Config@{
            initSdks()

            //冷启动
            if (this@Config.has("cold_boot")) {
                val item = this@Config.getAsJsonObject("cold_boot")
                val element = item.get("ab_mode")
                if (element.asString == "new_user_activate") {
                    item.get("is_done").asBoolean.let {
                        if (!it) {
                            // The white background is set before the cold-start page replaces this
                            // task.
                            window.setBackgroundDrawable(
                                ResourceUtils.getDrawable(R.color.white)
                            )
                            launchActivity(ColdStartActivity::class.java, Intent())
                            AdjectiveInitiator.reportLog(
                                "key_net_wel_recode", tag, "startColdStartActivity"
                            )
                            return
                        }
                    }
                }
            }
            AdjectiveInitiator.reportLog(
                    "key_net_wel_recode", tag, "handleAppStartMain"
            )
            handleAppStartMain()
        }
    }

    private fun initSdks() {
        // Crash reporting and push are each initialized only if not already done, and the push
        // click is logged once push is ready.
        if (!CrashReporter.isInitialized()) {
            CrashReporter.init(application)
            CrashReporter.setInitialized(true)
        }
        if (!PushManager.isInitialized()) {
            PushManager.init(application)
        }
        logPushClickIfEnabled()
    }

    private fun logPushClickIfEnabled() {
        // Called from initSdks and again before each resumed start; the click is logged only once
        // push is initialized.
        if (!PushManager.isInitialized()) {
            return
        }

        intent?.apply {
            PhotonPushManager.getInstance().logPushClick(this@WelComeActivity)
        }
    }

    private fun launchActivity(clazz : Class<out FragmentActivity>, params : Intent) {
        val intent = Intent(this, clazz)
        intent.putExtras(params)
        // NEW_TASK with CLEAR_TASK clears the existing task, so this welcome screen does not stay
        // on the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * Decides between starting the flow at once and waiting for onDismissed.
     */
    private fun hasAgreed() : Boolean {
        return MeteorAgreementDialogFragment.checkAgreed(this)
    }

}
