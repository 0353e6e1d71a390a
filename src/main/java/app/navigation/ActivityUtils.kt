/*
 * Launches activities from wherever the caller stands, mostly by asking the IActivityOwner service
 * from loadServer for the visible activity and doing nothing when there is none.
 * registerActivityCallback passes the newly created activity to a launcher's callback. A
 * reflective field search lets one coroutine scope be cached on each ViewModel. Further helpers
 * wire a paging source, log, and show toasts, and ActivityUtils forwards to the same functions
 * with the receiver passed first.
 */
package app.navigation

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModel
import app.util.AppContextHolder
import app.log.DebugLog
import app.image2.SimpleCoroutineExceptionHandler
import app.image2.showSafely
import app.list.ActivityCallbacksAdapter
import app.list.ListState as PageConfig
import app.list.PagedListSource as RepoScope
import app.recycler.BaseItem
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.lang.reflect.Field

internal fun Any.startVisibleActivity(clazz: Class<out FragmentActivity>) {
    loadServer(IActivityOwner::class.java).curVisibleActivity()?.get()?.apply {
        val intent = Intent(this, clazz)
        startActivity(intent)
    }
}


internal fun Any.startVisibleActivityWithIntent(clazz: Class<out FragmentActivity>, params: Intent) {
    val activity = loadServer(IActivityOwner::class.java).curVisibleActivity()?.get()

    if (activity != null) {
        val intent = Intent(activity, clazz)

        // Copies only the extras of params onto the new intent; its component and action are not
        // carried over.
        intent.putExtras(params)

        activity.startActivity(intent)
    }
}


internal fun Any.startVisibleActivityWithBundle(clazz: Class<out FragmentActivity>, params: Bundle) {
    loadServer(IActivityOwner::class.java).curVisibleActivity()?.get()?.apply {
        val intent = Intent(this, clazz)
        intent.putExtras(params)
        startActivity(intent)
    }
}


/**
 * 无法拿到 activity 对象时，使用此方式。
 */
internal fun <T : FragmentActivity> Any.startVisibleActivityWithCallback(clazz: Class<T>, params: Bundle, callback: (T.() -> Unit)?) {
    // When no activity is visible, nothing is started and callback is never registered.
    loadServer(IActivityOwner::class.java)
        .curVisibleActivity()
        ?.get()
        ?.apply {
            val activity = this

        val intent = Intent(activity, clazz)
        intent.putExtras(params)
        activity.startActivity(intent)

        if (callback != null) {
            // Registered after startActivity because the launch is asynchronous, so the new
            // activity is created later, once the listener is in place. A T.() -> Unit callback
            // fits the (T) -> Unit parameter.
            registerActivityCallback(activity.application, clazz, callback)
        }
    }
}


internal fun Any.startActivityFromContext(clazz: Class<out FragmentActivity>, params: Bundle) {
    val context = AppContextHolder.getAppContext()
    if (context != null) {
        val intent = Intent(context, clazz).apply {
            // An application context is not an activity, so Android needs FLAG_ACTIVITY_NEW_TASK
            // to start from it. Nothing happens when the holder returns null.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtras(params)
        }
        context.startActivity(intent)
    }
}

fun Fragment.startActivityFromFragment(clazz: Class<out FragmentActivity>) {
    val intent = Intent(this.activity, clazz)
    this.startActivity(intent)
}

fun FragmentActivity.startActivityFromActivity(clazz: Class<out FragmentActivity>) {
    val intent = Intent(this, clazz)
    this.startActivity(intent)
}

/**
 * Calls [callBack] once with the first created activity of [targetActivityClass], then unregisters itself.
 */
fun <T : FragmentActivity> registerActivityCallback(application: Application, targetActivityClass: Class<T>, callBack: (T) -> Unit) {
    application.registerActivityLifecycleCallbacks(object : ActivityCallbacksAdapter() {
        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            super.onActivityCreated(activity, savedInstanceState)
            // Compares class names, so only that exact class matches, not a subclass. If no match
            // is ever created, the listener stays registered.
            if (activity != null && activity.javaClass.name == targetActivityClass.name) {
                @Suppress("UNCHECKED_CAST")
                callBack(activity as T)
                // Unregistering here makes the callback fire at most once per registration.
                application.unregisterActivityLifecycleCallbacks(this)
            }
        }
    })
}

/**
 * Walks type and then each superclass, stopping before Any, and returns the first declared field
 * whose name and type both match, made accessible. A null fieldName or fieldType matches any
 * field. Types must be equal, so a field declared as HashMap does not match Map::class.java.
 * Returns null when nothing matches.
 */
fun findField(type: Class<*>?, fieldName: String?, fieldType: Class<*>?): Field? {
    var clazz = type

    while (clazz != Any::class.java && clazz != null) {

        val fields = clazz.declaredFields
        for (field in fields) {
            if ((fieldName == null || fieldName == field.name) &&
                    (fieldType == null || fieldType == field.type)) {
                field.isAccessible = true
                return field
            }
        }

        clazz = clazz.superclass
    }

    return null
}

/**
 * The first read creates the scope and stores it in the private mBagOfTags map under a fixed key.
 * Later reads return the same object.
 */
val ViewModel.viewModelScope: CoroutineScope
    get() {
        val field = findField(javaClass, "mBagOfTags", Map::class.java)!!
        val mBagOfTags: HashMap<String, Any> = field.get(this) as HashMap<String, Any>

        val key = "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY2"
        if (mBagOfTags[key] == null) {
            // SupervisorJob keeps one failing child from cancelling the others. Uncaught errors go
            // to SimpleCoroutineExceptionHandler. The Closeable holder cancels that job when
            // closed.
            mBagOfTags[key] = CoroutineScopeHolder(
                    SupervisorJob()
                            .plus(Dispatchers.Main.immediate)
                            .plus(SimpleCoroutineExceptionHandler())
            )
        }

        return mBagOfTags[key] as CoroutineScope
    }

fun PageConfig.loadRepository(fetchData: suspend (RepoScope.LoadType) -> List<BaseItem<*>>) {
    this.pagingSource = object : RepoScope {
        override suspend fun fetchData(loadType: RepoScope.LoadType): List<BaseItem<*>> {
            // FRESH empties the paging params before fetching, so a refresh starts again from the
            // first page.
            if (loadType == RepoScope.LoadType.FRESH) {
                loadingListener.params.clear()
            }

            // Invokes the lambda passed to loadRepository, not this override, with the same load
            // type.
            return fetchData(loadType)
        }
    }
}

fun logObject(msg: Any?) {
    DebugLog.debug(msg)
}

/**
 * The JvmName avoids a JVM clash with logObject(Any?), since both would compile to a static
 * logObject taking an Object.
 */
@JvmName("logReceiver")
fun Any?.logObject() = logObject(this)

fun logJson(json: String) {
    DebugLog.json(json)
}

fun BaseTabOptionListFragment.buildTabConfig(config: PageConfig.() -> Unit): PageConfig = PageConfig().also {
    it.config()
}

fun Any.showToast(content: String) {
    // Drops the toast unless the process is resumed, for example while the app is in the
    // background.
    if (ProcessLifecycleOwner.get().lifecycle.currentState != Lifecycle.State.RESUMED) return

    val activity = loadServer(IActivityOwner::class.java)
        .curVisibleActivity()
        ?.get()

    if (activity != null) {
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).showSafely()
    }
}

/**
 * The functions of this file under the name that callers give the file, with the receiver as the
 * first argument.
 */
object ActivityUtils {
    fun logObject(msg: Any?) = app.navigation.logObject(msg)
    fun logJson(json: String) = app.navigation.logJson(json)
    fun showToast(owner: Any, content: String) = owner.showToast(content)
    /**
     * This and scopeOf return the same cached scope for a given ViewModel.
     */
    fun getViewModelScope(viewModel: ViewModel) = viewModel.viewModelScope
    fun scopeOf(viewModel: ViewModel) = viewModel.viewModelScope
    fun loadRepository(state: PageConfig, fetchData: suspend (RepoScope.LoadType) -> List<BaseItem<*>>) = state.loadRepository(fetchData)
    fun startVisibleActivity(owner: Any, clazz: Class<out FragmentActivity>) = owner.startVisibleActivity(clazz)
    fun startVisibleActivityWithIntent(owner: Any, clazz: Class<out FragmentActivity>, params: Intent) = owner.startVisibleActivityWithIntent(clazz, params)
    fun startVisibleActivityWithBundle(owner: Any, clazz: Class<out FragmentActivity>, params: Bundle) = owner.startVisibleActivityWithBundle(clazz, params)
    fun <T : FragmentActivity> startVisibleActivityWithCallback(owner: Any, clazz: Class<T>, params: Bundle, callback: (T.() -> Unit)?) = owner.startVisibleActivityWithCallback(clazz, params, callback)
    fun startActivity(owner: Any, clazz: Class<out FragmentActivity>, params: Bundle) = owner.startActivityFromContext(clazz, params)
    fun startActivityFromActivity(activity: FragmentActivity, clazz: Class<out FragmentActivity>) = activity.startActivityFromActivity(clazz)
}
