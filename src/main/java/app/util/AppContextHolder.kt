package app.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import java.lang.ref.WeakReference

/**
 * Holds the application for code that has no context of its own (callers also know it as
 * AppContext), and follows its activities: whether one is on screen, and which one is created next.
 * HandSomeApplication calls [init] first thing.
 */
object AppContextHolder {
    /** Asked at each read of the context: whether it is the resumed activity rather than the application. */
    interface BindAction {
        fun shouldBind(): Boolean
    }

    lateinit var app: Application
        private set
    private var bindAction: BindAction? = null
    private var resumed: WeakReference<Activity>? = null
    private var startedActivities = 0
    private val createdListeners = mutableListOf<(Activity) -> Boolean>()

    @JvmStatic
    fun init(application: Application, action: BindAction?) {
        app = application
        bindAction = action
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                createdListeners.toList().filter { it(activity) }.let(createdListeners::removeAll)
            }
            override fun onActivityStarted(activity: Activity) { startedActivities++ }
            override fun onActivityResumed(activity: Activity) { resumed = WeakReference(activity) }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) { startedActivities-- }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** [listener] sees each created activity until it returns true. */
    fun onActivityCreated(listener: (Activity) -> Boolean) {
        createdListeners += listener
    }

    @JvmStatic
    fun getContext(): Context = (if (bindAction?.shouldBind() == true) resumed?.get() else null) ?: app
    @JvmStatic fun getAppContext(): Context = app
    @JvmStatic fun getApplicationContext(): Context = app
    @JvmStatic fun get(): Application = app
    @get:JvmName("context") val context get() = getContext()
    @get:JvmName("appContext") val appContext: Context get() = app
    val sContext: Context get() = app

    @JvmStatic fun getPackageName(): String = app.packageName
    @JvmStatic fun getAppPackageName() = getPackageName()

    /** True while at least one activity of the app is started. */
    @JvmStatic fun isAppForeground() = startedActivities > 0
    @JvmStatic fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
}
