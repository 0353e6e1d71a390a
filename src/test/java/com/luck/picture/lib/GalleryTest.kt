/*
 * Runs Album's multi-select against InsGalleryActivity under Robolectric. DeviceMediaStore, a
 * ContentProvider over an in-memory SQLite files table, is registered under MediaStore.AUTHORITY,
 * so the gallery's queries see the pictures the test inserts. The first test covers the whole
 * round trip. Album starts the gallery for a result from a host activity, and the test builds the
 * gallery from that intent and taps a cell and the next button. It then hands the gallery's result
 * back to the host and resumes it, and Album's callback gets the pick. The second test shows that
 * without storage access only the permission request starts, and the third drives the grid adapter
 * directly.
 */
package com.luck.picture.lib

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.instagram.InsGalleryActivity
import com.luck.picture.lib.instagram.InstagramImageGridAdapter
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.option.PhotoAlbumOptionInfo
import com.zenmerex.adventive.Album
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.album.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The gallery that Album opens lists the pictures in the device's media store, and the one
 * tapped goes back to Album's caller once its screen is back in front; without storage access the
 * gallery waits for the user's answer to the permission request.
 */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    /** The device's media store, as far as the gallery reads it: a files table of pictures. */
    class DeviceMediaStore : ContentProvider() {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so each provider instance
         * starts empty.
         */
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, width INTEGER, height INTEGER, " +
                "duration INTEGER, _size INTEGER, media_type INTEGER, bucket_id INTEGER)")
        }

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
            // A URI ending in a number reads just that row, keeping the projection but dropping
            // sort order. Any other URI passes selection, arguments and sort order through to the
            // whole table.
            val id = uri.lastPathSegment?.toLongOrNull() ?: return db.query("files", projection, selection, args, null, null, sortOrder)
            return db.query("files", projection, "_id=?", arrayOf(id.toString()), null, null, null)
        }

        /**
         * Whatever URI is given, the returned URI is the images content URI plus the new row id,
         * for example .../images/media/1 for the first insert. These returned URIs are what the
         * grid's paths are compared with.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(db.insert("files", null, values).toString()).build()

        /**
         * getType answers nothing, and delete and update change no rows and report 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun pictureTappedInTheGalleryGoesBackToTheCaller() {
        val app = RuntimeEnvironment.getApplication()
        // With storage access granted, Album goes straight to the gallery instead of asking first,
        // unlike the second test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val store = Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        val pictures = listOf("sea", "hill").map { name ->
            val file = File(app.cacheDir, "$name.png")
            // The 40x30 PNG matches the width and height put in the row.
            file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            store.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
                put("_data", file.path); put("mime_type", "image/png"); put("width", 40); put("height", 30)
                put("_size", file.length()); put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE); put("bucket_id", 1)
            })
        }

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        var picked: List<LocalMedia>? = null
        // No activity is passed; the request is recorded on host, and idling the main looper runs
        // the posted start.
        Album.selectMultiple(PhotoAlbumOptionInfo()) { picked = it }
        shadowOf(host.get().mainLooper).idle()
        val request = shadowOf(host.get()).nextStartedActivityForResult
        // Stopping the host puts it behind the gallery, so restart and resume later bring it back
        // to the front.
        host.pause().stop()

        val gallery = Robolectric.buildActivity(InsGalleryActivity::class.java, request.intent).setup().visible().get()
        val grid = gallery.findViewById<RecyclerView>(R.id.picture_recycler)
        val adapter = grid.adapter as InstagramImageGridAdapter
        // The comparison is made as sets because the grid's order is not fixed by the test.
        TestBackend.waitUntil("both pictures in the grid") { adapter.images.map { Uri.parse(it.path) }.toSet() == pictures.toSet() }
        // A shown camera cell shifts every picture one position down. For example, picture index 1
        // sits at adapter position 2.
        val hill = adapter.images.indexOfFirst { Uri.parse(it.path) == pictures[1] } + if (adapter.isShowCamera) 1 else 0
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        (grid.findViewHolderForAdapterPosition(hill) as InstagramImageGridAdapter.ViewHolder).contentView.performClick()
        // The next button is the TextView with the meteor_next text in the first child of the
        // grid's parent.
        val bar = (grid.parent as LinearLayout).getChildAt(0) as LinearLayout
        bar.children.filterIsInstance<TextView>().single { it.text == gallery.getString(R.string.meteor_next) }.performClick()

        // The gallery's result code and intent go to the host, and the pick is asserted only after
        // the host is resumed.
        shadowOf(host.get()).receiveResult(request.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        host.restart().resume()
        // The pick is compared by path, which is the content URI string of the second picture.
        assertEquals(listOf(pictures[1].toString()), picked?.map { it.path })
    }

    @Test
    fun withoutStorageAccessTheGalleryOpensOnceTheUserAnswers() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        Album.selectMultiple(PhotoAlbumOptionInfo()) {}
        shadowOf(host.mainLooper).idle()
        // The only started activity is the system permission request. The second read returns
        // null, so the gallery is not started before an answer.
        val asked = shadowOf(host).lastRequestedPermission
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).nextStartedActivityForResult.intent.action)
        assertEquals(null, shadowOf(host).nextStartedActivityForResult)

        // Every requested permission is answered as granted.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(InsGalleryActivity::class.java.name, shadowOf(host).nextStartedActivityForResult.intent.component?.className)
    }

    /** With the camera cell first, the upload progress of a picked picture is set on that picture at once. */
    @Test
    fun uploadProgressUnderTheCameraCellGoesToItsPicture() {
        // reset() with isCamera set puts the camera cell first in the grid.
        val adapter = InstagramImageGridAdapter(RuntimeEnvironment.getApplication(), PictureSelectionConfig.reset().apply { isCamera = true })
        // each picture at its place in the grid, after the camera cell
        val pictures = listOf("sea", "hill").mapIndexed { i, name -> LocalMedia().apply { id = i + 1L; path = "/sdcard/$name.png"; position = i + 1 } }
        // Each picture's position already counts the camera cell, so the progress for sea goes to
        // sea alone and hill stays at 0.
        adapter.bindImagesData(pictures.toMutableList())
        adapter.bindUpdateMultiMedia(pictures[0], 50f)
        assertEquals(listOf(50f, 0f), pictures.map { it.uploadSchedule })
    }
}
