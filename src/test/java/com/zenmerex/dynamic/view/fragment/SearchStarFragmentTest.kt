package com.zenmerex.dynamic.view.fragment

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.Http
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.account.TestLogin
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.dynamic.R
import com.zenmerex.handsome.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The star page's search finds a user whose posts made them a star. */
@RunWith(RobolectricTestRunner::class)
class SearchStarFragmentTest {
    @After
    fun logOut() {
        Http.deviceToken = null
    }

    @Test
    fun searchFindsAStarByName() {
        val uid = TestLogin.login("13800002222").uid
        PostsTestSupport.publishPicturePost("a star's picture")

        // opened as NewThingFragment's search button opens it
        val intent = Intent(RuntimeEnvironment.getApplication(), CommonShowFmActivity::class.java)
            .putExtra("fragment_name", SearchStarFragment::class.java.name).putExtra("extra_not_title", true)
        val activity = Robolectric.buildActivity(CommonShowFmActivity::class.java, intent).create().start().resume().get()
        val input = activity.findViewById<EditText>(R.id.posts_search_input)
        input.setText("用户$uid")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        val list = activity.findViewById<RecyclerView>(R.id.posts_search_results)
        TestBackend.waitUntil("the search result") { list.adapter!!.itemCount > 0 }
        val adapter = list.adapter!!
        assertEquals(1, adapter.itemCount)
        // the row as the list binds it; the screen is kept off the window, since a row on it observes the
        // follow service that the app registers once the user agreed (not in this test)
        val row = adapter.createViewHolder(list, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }
        assertEquals("用户$uid", row.itemView.findViewById<TextView>(R.id.user_name_tv).text.toString())
    }
}
