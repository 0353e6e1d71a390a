package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Starts [clazz] from the receiver's screen (an activity, a fragment's or a view's), or else from
 * the application as a new task. [extras] go into its intent; [callback] gets the activity once it
 * is created.
 */
fun <T : Activity> Any.launchActivity(clazz: Class<T>, extras: Bundle? = null, callback: ((T) -> Unit)? = null) {
    val context = when (this) {
        is Context -> this
        is Fragment -> activity ?: AppContextHolder.getContext()
        is View -> this.context
        else -> AppContextHolder.getContext()
    }
    val intent = Intent(context, clazz)
    extras?.let(intent::putExtras)
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (callback != null) {
        AppContextHolder.onActivityCreated { clazz.isInstance(it).also { created -> if (created) callback(clazz.cast(it)!!) } }
    }
    context.startActivity(intent)
}

fun Any.launchActivity(clazz: Class<out Activity>, intent: Intent) = launchActivity(clazz, intent.extras)
