package com.zenmerex.handsome

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import android.os.Environment
import app.network.Http
import app.util.ClickThrottle
import app.list.ActivityCallbacksAdapter
import com.galravan.photon.im.PhotonIMClient
import com.zenmerex.account.AccountInitializer
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.handsome.view.activity.WelComeActivity
import com.zenmerex.meme.v.d.MeteorInputTextMsgDialog
import com.zenmerex.router.IProtocol
import com.zenmerex.router.ServerFinder
import media.download.MultiMediaDownloadHelper
import org.robolectric.Robolectric

/**
 * The Application of every test (robolectric.properties): the app's own, started as a new process
 * would start it, pointed at the backend stand-in.
 */
class TestApplication : HandSomeApplication() {
    override fun onCreate() {
        freshProcess()
        startProviders()
        TestBackend.pointAppAt(this)
        super.onCreate()
        // the session of the previous test's user (Http needs the app's MMKV first)
        Http.deviceToken = null
        // the download helper is one a process and takes the camera album's directory when made:
        // this test's storage is another
        MultiMediaDownloadHelper::class.java.getDeclaredField("saveDirectory").apply { isAccessible = true }
            .set(MultiMediaDownloadHelper.getDefault(), "${Environment.getExternalStorageDirectory()}/${Environment.DIRECTORY_DCIM}/Camera/")
        registerActivityLifecycleCallbacks(screens)
    }

    /**
     * A process starts the providers its manifest declares before its Application's onCreate
     * (androidx.startup's starts the process lifecycle); Robolectric starts none.
     */
    private fun startProviders() {
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        for (info in packageManager.getPackageInfo(packageName, flags).providers.orEmpty()) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider::class.java)).create(info)
        }
    }

    /** The screens this test's run made and hasn't destroyed. */
    private val screens = object : ActivityCallbacksAdapter() {
        val open = linkedSetOf<Activity>()
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { open += activity }
        override fun onActivityDestroyed(activity: Activity) { open -= activity }
    }

    /**
     * The test ends (Robolectric terminates its Application): its process would end with it, so the
     * screens it left open end now: their windows close, and their lifecycles end, which drops their
     * observers and cancels their scopes, instead of going on in the next test's run.
     */
    override fun onTerminate() {
        for (activity in screens.open) {
            activity.window.decorView.takeIf { it.isAttachedToWindow }?.let { activity.windowManager.removeViewImmediate(it) }
            if (activity is FragmentActivity) end(activity.supportFragmentManager.fragments)
            end((activity as? LifecycleOwner)?.lifecycle)
        }
        super.onTerminate()
    }

    private fun end(fragments: List<Fragment>) {
        for (fragment in fragments.filter { it.isAdded }) {
            end(fragment.childFragmentManager.fragments)
            end(fragment.viewLifecycleOwnerLiveData.value?.lifecycle)
            end(fragment.lifecycle)
        }
    }

    /** Ends a lifecycle that has begun (one still INITIALIZED has nothing to end). */
    private fun end(lifecycle: Lifecycle?) {
        if (lifecycle is LifecycleRegistry && lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            lifecycle.currentState = Lifecycle.State.DESTROYED
        }
    }

    /**
     * Robolectric makes a new Application for each test but keeps the app's classes loaded: drop
     * what the previous test's run left in them (registered services, the once-a-process consent
     * setup and welcome flags, the fetched app config, the logged-in user, its IM session and its
     * last tap).
     */
    private fun freshProcess() {
        ServerFinder::class.java.getDeclaredField("registry").apply { isAccessible = true }
            .set(ServerFinder, mutableMapOf<Class<*>, MutableList<IProtocol>>())
        userAgreementAccept = false
        for (flag in listOf("configInitialized", "appStarted")) {
            WelComeActivity::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(null, false)
        }
        val liveData = LiveData::class.java
        val notSet = liveData.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
        val config = AdjectiveInitiator.configLiveData
        liveData.getDeclaredField("mData").apply { isAccessible = true }.set(config, notSet)
        liveData.getDeclaredField("mVersion").apply { isAccessible = true }.setInt(config, -1)
        // a value posted from another thread as the last test ended had its delivery dropped with
        // the main looper's queue, and LiveData posts nothing more while one is pending: drop it
        synchronized(liveData.getDeclaredField("mDataLock").apply { isAccessible = true }.get(config)!!) {
            liveData.getDeclaredField("mPendingData").apply { isAccessible = true }.set(config, notSet)
        }
        // nor does it have the last test's observers of it: one kept (the companion module's, the same
        // object at each start, so not added again) has seen a later version and would skip this config
        (liveData.getDeclaredField("mObservers").apply { isAccessible = true }.get(config) as Iterable<Map.Entry<*, *>>)
            .map { it.key as Observer<Any?> }.forEach { config.removeObserver(it) }
        // a new process starts logged out, with new live data: one left with a post pending when
        // the last test ended (its message dropped with the main looper's queue) would never
        // deliver again
        AccountInitializer.updateCurrentUser(null)
        for (field in listOf("currentUserLiveData", "curAndPreUserLiveData", "bindLiveData")) {
            AccountInitializer::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, MutableLiveData<Any>())
        }
        // the IM client is one per process: the previous test's session stops
        PhotonIMClient.getInstance().apply { logout(); detachUserId(); setPhotonIMStateListener(null); setPhotonIMReceiveListener(null) }
        // Robolectric's clock starts again with each test: the last tap of the previous test is forgotten.
        ClickThrottle::class.java.getDeclaredField("lastAccepted").apply { isAccessible = true }.setLong(null, -500L)
        // nor is the comment input's last opening, which is on the wall clock, a moment ago
        MeteorInputTextMsgDialog.lastClickTime = 0L
        // androidx.startup and the process lifecycle it starts are one a process: not started, no observers
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val process = ProcessLifecycleOwner.get()
        fun field(name: String) = ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }
        field("mRegistry").set(process, LifecycleRegistry(process))
        listOf("mStartedCounter", "mResumedCounter").forEach { field(it).setInt(process, 0) }
        listOf("mPauseSent", "mStopSent").forEach { field(it).setBoolean(process, true) }
    }
}
