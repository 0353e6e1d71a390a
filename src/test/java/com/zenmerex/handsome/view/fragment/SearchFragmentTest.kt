package com.zenmerex.handsome.view.fragment

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.chat.switchmap.ContentCardItem
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.SearchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    private val screens = Screens()

    /** HS search: searching words of a published picture shows that picture among all results. */
    @Test
    fun searchFindsPublishedPicture() {
        TestLogin.login()
        val id = FeedsTestSupport.publishPicture("雪山日出的照片")
        val activity = screens.start(SearchActivity::class.java)
        val field = activity.findViewById<EditText>(R.id.et_search)
        field.setText("雪山日出")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        val search = activity.supportFragmentManager.findFragmentById(R.id.search_fragment) as SearchFragment
        screens.waitUntil("the picture among all results") {
            val all = search.getTabFragment(0) as? SearchResultAllFragment
            all?.takeIf { it.hasItemComposer() }?.getAdapter()?.models?.filterIsInstance<ContentCardItem>()?.any { it.item?.id == id } == true
        }
    }
}
