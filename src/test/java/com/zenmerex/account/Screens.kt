package com.zenmerex.account

import android.app.Activity
import android.content.Intent
import com.zenmerex.handsome.TestBackend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Plays the system's part for the screens a test follows: starts the activities the app asks for
 * and destroys those that finish.
 */
class Screens {
    private val app = RuntimeEnvironment.getApplication()
    private val open = mutableListOf<ActivityController<out Activity>>()

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().also { open += it }.get()

    /** Waits for the app to start an activity of this type, and starts it. */
    fun <T : Activity> next(type: Class<T>): T {
        var intent: Intent? = null
        TestBackend.waitUntil("${type.simpleName} to be started") {
            settle()
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            intent != null
        }
        return start(type, intent!!)
    }

    /** The user leaves the app: every open screen stops, and the process lifecycle follows. */
    fun leaveTheApp() = open.forEach { it.pause().stop() }

    /** Destroys the activities that finished. */
    fun settle() {
        open.filter { it.get().isFinishing }.forEach {
            open -= it
            it.pause().stop().destroy()
        }
    }

    fun waitUntil(what: String, condition: () -> Boolean) = TestBackend.waitUntil(what) {
        settle()
        condition()
    }
}
