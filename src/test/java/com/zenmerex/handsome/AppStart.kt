package com.zenmerex.handsome

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start command (build/start-app runs it): starts the app under Robolectric from the
 * launcher activity that the manifest declares, through its Application, against the backend
 * stand-in; follows it from screen to screen as a first-run user who agrees to the privacy
 * agreement; saves a PNG of each screen in target/screens and prints what it did. Not a test
 * (surefire runs it only when asked by name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    private val app = RuntimeEnvironment.getApplication()
    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var shots = 0

    @Test
    fun start() {
        say("backend stand-in at ${TestBackend.backend.baseUrl()}")
        say("application ${app.javaClass.superclass.name} started (onCreate ran)")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest declares no MAIN/LAUNCHER activity")
        say("launcher activity from the manifest: ${launch.component!!.className}")
        var activity = open(launch)
        val seen = mutableSetOf<String>()
        while (activity.javaClass.name !in seen) {
            seen += activity.javaClass.name
            settle()
            shoot(activity)
            agreeIfAsked(activity)
            val next = waitForNextActivity() ?: break
            activity = open(next)
        }
        say("stopped at ${activity.javaClass.simpleName}; screens are in ${screens.path}")
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        say("starting ${type.simpleName}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Taps "agree" when the privacy agreement shows; the app then moves on by itself. */
    private fun agreeIfAsked(activity: Activity) {
        val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } ?: return
        val agree = dialog.findViewById<View>(R.id.tv_agreement) ?: return
        say("the privacy agreement is shown; tapping \"${(agree as? android.widget.TextView)?.text}\"")
        agree.performClick()
        settle()
        shoot(activity)
    }

    private fun waitForNextActivity(): Intent? = try {
        TestBackend.waitUntil("the next screen", 15_000) { shadowOf(app).peekNextStartedActivity() != null }
        shadowOf(app).nextStartedActivity
    } catch (e: IllegalStateException) {
        null
    }

    /** Lets the app's queued work and short delays run. */
    private fun settle() {
        val end = System.currentTimeMillis() + 1500
        TestBackend.waitUntil("the screen to settle") { System.currentTimeMillis() > end }
    }

    /** Draws the activity's window, and any dialog shown over it, into the next PNG. */
    private fun shoot(activity: Activity) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing && it.ownerActivity.let { o -> o == null || o == activity } }
        for (dialog in dialogs) drawDialog(canvas, dialog)
        val names = listOf(activity.javaClass.simpleName) + dialogNames(activity)
        val file = File(screens, "%02d-%s.png".format(++shots, names.joinToString("+")))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        say("screen ${names.joinToString(" with ")} saved to ${file.path}")
    }

    private fun drawDialog(canvas: Canvas, dialog: Dialog) {
        val view = dialog.window!!.decorView
        canvas.drawColor(Color.argb(0x99, 0, 0, 0))
        canvas.save()
        canvas.translate((canvas.width - view.width) / 2f, (canvas.height - view.height) / 2f)
        view.draw(canvas)
        canvas.restore()
    }

    private fun dialogNames(activity: Activity): List<String> =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<DialogFragment>()?.map { it.javaClass.simpleName }.orEmpty()

    private fun say(line: String) = println("[start] $line")
}
