/*
 * Checks, under Robolectric, how Http.PagingState turns each server page into the next request's
 * parameters and reports has_more to a LiveData. setUp runs before each test and hands the
 * application to MMKV, AppContextHolder and AdjectiveInitiator. The test then repeats one cycle:
 * onResult with a page, a drain of the main looper, then buildParams.
 */
package app.network

import android.app.Application
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.util.AppContextHolder
import com.tencent.mmkv.MMKV
import com.zenmerex.adventive.AdjectiveInitiator
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HttpTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // what the app's start does for the network layer
        MMKV.initialize(app)
        AppContextHolder.init(app, null)
        AdjectiveInitiator.context = app
    }

    /** Each page asks from where the last one ended (next_offset, last_score); a page without next_offset starts over. */
    @Test
    fun pagingAsksForTheNextPage() {
        val hasMore = MutableLiveData<Boolean>()
        val paging = Http.PagingState(hasMore)
        // A fresh state has seen no page yet, so it asks from offset "0" with last_score "0".
        assertEquals(mapOf("offset" to "0", "last_score" to "0"), paging.buildParams().toMap())

        paging.onResult(JSONObject("""{"ec":0,"data":{"next_offset":20,"last_score":"97","has_more":1}}"""))
        // hasMore is read only after the main looper is idled, so anything onResult queued there
        // has run first.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, hasMore.value)
        assertEquals(mapOf("offset" to "20", "last_score" to "97"), paging.buildParams().toMap())

        // This page has has_next false and no next_offset, so hasMore turns false and the next
        // request goes back to offset "0".
        paging.onResult(JSONObject("""{"ec":0,"data":{"has_next":false}}"""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, hasMore.value)
        assertEquals("0", paging.buildParams()["offset"])
    }
}
