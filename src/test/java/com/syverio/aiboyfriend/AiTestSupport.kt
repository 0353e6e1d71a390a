package com.syverio.aiboyfriend

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.os.Looper
import app.util.AppContextHolder
import com.tencent.mmkv.MMKV
import com.zenmerex.adventive.AdjectiveInitiator
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the app's start does before the companion's pages are used: the stores, the app context, and the core module's services (the activity owner among them). */
object AiTestSupport {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun startApp() {
        MMKV.initialize(app)
        AppContextHolder.init(app, null)
        AdjectiveInitiator().coldStart(app)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A layout pass of the screen, as the next frame would make: lists place the rows they got since. */
    fun layOut(activity: Activity) {
        val root = activity.window.decorView
        fun force(v: View) {
            v.forceLayout()
            if (v is ViewGroup) for (i in 0 until v.childCount) force(v.getChildAt(i))
        }
        force(root)
        root.measure(
            View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY)
        )
        root.layout(root.left, root.top, root.right, root.bottom)
        idle()
    }
}
