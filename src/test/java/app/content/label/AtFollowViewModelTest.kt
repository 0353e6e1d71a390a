package app.content.label

import app.list.PagedListSource
import app.network.Http
import app.share.items.ShareTitleItem
import app.share.items.UserInnerShareItem
import app.social.api.FollowApi
import com.zenmerex.account.TestLogin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The @ picker (AtFollowFragment) offers the people the user follows, under their section title. */
@RunWith(RobolectricTestRunner::class)
class AtFollowViewModelTest {

    @Test
    fun offersTheFollowedPeople() {
        val followed = TestLogin.login("13800138611")
        TestLogin.login("13800138612")
        runBlocking { Http.createService(FollowApi::class.java).follow(followed.uid) }

        val items = runBlocking { AtFollowViewModel().pagingState.pagingSource!!.fetchData(PagedListSource.LoadType.FRESH) }

        assertEquals(listOf("我的关注"), items.filterIsInstance<ShareTitleItem>().map { it.title })
        assertEquals(listOf(followed.uid), items.filterIsInstance<UserInnerShareItem>().map { it.mUserLiteModel.uid })
    }
}
