/*
 * Adds IntermediaryUCropFragment to a plain host activity with a 300×100 red PNG and a 2:1 ratio.
 * It then runs the UCropActivity that the fragment asks for by hand and feeds that activity's
 * result back to the host. The fragment's resultBlock gets the cropped file's Uri, and the file
 * decodes to 200×100: the full height of 100 at a 2:1 ratio gives a width of 200.
 */
package com.yalantis.ucrop

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The crop fragment hands back a file cut to the asked aspect ratio. (Robolectric's legacy
 * graphics keep bitmap sizes on every platform; its native graphics have no Linux Arm build.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class IntermediaryUCropFragmentTest {
    @Test
    fun cropReturnsAFileOfTheAskedRatio() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val source = File(host.cacheDir, "wide.png")
        // The quality argument is ignored for lossless PNG; the source is 300 wide and 100 high,
        // so a 2:1 crop must trim the width.
        source.outputStream().use { Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        var cropped: Uri? = null
        val fragment = IntermediaryUCropFragment().apply {
            arguments = Bundle().apply {
                putParcelable(IntermediaryUCropFragment.RESOURCE, Uri.fromFile(source))
                putFloat(IntermediaryUCropFragment.ASPECT_RATIO_X, 2f)
                putFloat(IntermediaryUCropFragment.ASPECT_RATIO_Y, 1f)
            }
            resultBlock = { cropped = it }
        }
        // commitNow attaches the fragment at once, so its request for the crop activity is
        // recorded before the next line reads it.
        host.supportFragmentManager.beginTransaction().add(fragment, "crop").commitNow()

        val request = shadowOf(host).nextStartedActivityForResult
        // Robolectric only records the request; building UCropActivity from its intent runs the
        // crop during setup, so its result code is already set when setup returns.
        val crop = Robolectric.buildActivity(UCropActivity::class.java, request.intent).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        // Handing the crop's result to the host routes it to the fragment, which then calls
        // resultBlock.
        shadowOf(host).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        val file = File(assertNotNullAndGet(cropped).path!!)
        val bitmap = file.inputStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(200, bitmap.width)
        assertEquals(100, bitmap.height)
    }

    /**
     * Fails with a message instead of a bare NullPointerException when the fragment handed back
     * nothing.
     */
    private fun <T> assertNotNullAndGet(value: T?): T {
        assertNotNull("the fragment handed back no crop", value)
        return value!!
    }
}
