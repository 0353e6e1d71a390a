package com.syverio.aiboyfriend

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.os.Looper
import androidx.fragment.app.Fragment
import app.util.AppContextHolder
import com.syverio.aiboyfriend.view.fragment.AIBFMainFragment
import com.tencent.mmkv.MMKV
import com.zenmerex.account.Screens
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.im.ImInitializer
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.global.ApplicationLifecycleProvider
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.zenmerex.adventive.AdjectiveInitiator
import org.robolectric.Robolectric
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

    /** The IM and companion modules started as the app starts them, and the companion's entry opened: his home. */
    fun openHome(screens: Screens): AIBFMainFragment {
        listOf(ImInitializer(), AiBoyFriendInitializer()).forEach {
            registeServer(this, ApplicationLifecycleProvider::class.java, it)
            it.coldStart(app)
            it.coldStartForUserAgreement(app)
        }
        screens.start(MeteorAboutActivity::class.java)
        loadServer(IAiBoyFriend::class.java).startAiBoyFriend()
        return screens.next(CommonShowFmActivity::class.java).supportFragmentManager.fragments.filterIsInstance<AIBFMainFragment>().single()
    }

    /** This companion page opened in CommonShowFmActivity with no title bar, as the module's start calls open it, with these extras. */
    inline fun <reified F : Fragment> openPage(extras: Intent.() -> Unit = {}): F {
        val intent = Intent(app, CommonShowFmActivity::class.java)
            .putExtra("fragment_name", F::class.java.name)
            .putExtra("extra_not_title", true)
            .apply(extras)
        val activity = Robolectric.buildActivity(CommonShowFmActivity::class.java, intent).setup().get()
        return activity.supportFragmentManager.findFragmentByTag(activity.fragmentTag) as F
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
