/*
 * Exercises two DAOs of the app database under Robolectric with a plain Application. A post task
 * with its media list goes through insert, update, query and delete. A sync record inserted again
 * under the same id replaces the earlier one. Each test gets its own database from appDataBase and
 * closes it afterwards.
 */
package com.zenmerex.router.db

import android.app.Application
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.appDataBase
import com.zenmerex.router.upload.MediaPostEntity
import com.zenmerex.router.upload.STATE_FAIL
import com.zenmerex.router.upload.ServerPostEntity
import com.zenmerex.router.upload.SyncDynamicRecord
import com.zenmerex.router.upload.TYPE_DYNAMIC
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {
    /**
     * JUnit builds a new test object for each test, so every test opens its own database, which
     * close() shuts afterwards.
     */
    private val db = RuntimeEnvironment.getApplication().appDataBase()

    @After
    fun close() = db.close()

    /**
     * Fixed path, type and size, so fields can be compared after a round trip.
     */
    private fun media(path: String) = LocalMedia().apply {
        this.path = path
        mimeType = "image/jpeg"
        width = 30
        height = 20
    }

    @Test
    fun uploadTasksRoundTripWithTheirMedias() = runBlocking {
        val dao = db.postTaskDao()
        val post = ServerPostEntity(TYPE_DYNAMIC, "{\"title\":\"t\"}", mutableListOf(MediaPostEntity(media("content://m/1"), "post")))
        // The generated id is copied onto the entity so the update and the comparisons refer to
        // the stored row; a zero id fails the next check.
        post.postId = dao.insertPost(post).toInt()
        assertNotEquals(0, post.postId)

        post.state = STATE_FAIL
        // Writes the changed state to the row with the same postId.
        dao.uploadPost(post)
        val stored = dao.queryAllPost().single()
        assertEquals(post.postId, stored.postId)
        assertEquals(STATE_FAIL, stored.state)
        assertEquals("{\"title\":\"t\"}", stored.postParams)
        // The nested media, with its path and width, must come back from storage.
        assertEquals("content://m/1", stored.medias.single().media?.path)
        assertEquals(30, stored.medias.single().media?.width)

        dao.deletePost(stored)
        assertTrue(dao.queryAllPost().isEmpty())
    }

    @Test
    fun syncRecordsAreFoundByTheirIdAndReplacedOnInsert() = runBlocking {
        val dao = db.syncDynamicDao()
        dao.insertRecord(SyncDynamicRecord().apply {
            syncId = "s1"
            medias = mutableListOf(media("content://m/1"), media("content://m/2"))
            mediasTotalCount = 2
        })
        // Same syncId as before; the query finds one record holding only these values, so the
        // insert replaced the first record.
        dao.insertRecord(SyncDynamicRecord().apply {
            syncId = "s1"
            medias = mutableListOf(media("content://m/3"))
            mediasTotalCount = 1
            mediasUploadSuccessCount = 1
        })

        val stored = dao.queryRecord("s1").single()
        assertEquals(listOf("content://m/3"), stored.medias.map { it.path })
        assertEquals(1, stored.mediasTotalCount)
        // An unknown id gives an empty list.
        assertTrue(dao.queryRecord("s2").isEmpty())
    }
}
