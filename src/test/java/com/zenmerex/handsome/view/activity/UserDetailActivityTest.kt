package com.zenmerex.handsome.view.activity

import app.chat.switchmap.FavoriteListAdapter
import app.chat.switchmap.FavoritesItemController
import app.network.Http
import binding.mapper.FavoriteItem
import com.example.collection.CollectionApi
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.handsome.view.fragment.userdetail.UserDetailFactoriesSelfFragment
import com.zenmerex.handsome.view.fragment.userdetail.UserDetailFragment
import com.zenmerex.handsome.view.fragment.userdetail.UserDetailSelfFragment
import com.zenmerex.handsome.view.fragment.userdetail.UserDetailTotalContentFragment
import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.collection.IFollowHandler
import com.zenmerex.router.global.ApplicationLifecycleProvider
import com.zenmerex.router.registeServer
import com.zenmerex.share.ShareInitializer
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserDetailActivityTest {
    private val screens = Screens()

    /** The services of the app's Application that the page watches: block states (share module) and follow changes. */
    private fun startServices() {
        ShareInitializer().let {
            registeServer(this, ApplicationLifecycleProvider::class.java, it)
            it.coldStart(RuntimeEnvironment.getApplication())
        }
        val followChanges = MutableLiveData<Pair<String, Boolean>>()
        registeServer(this, IFollowHandler::class.java, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IFollowHandler::class.java)) { _, method, _ ->
            followChanges.takeIf { method.name == "followChange" }
        } as IFollowHandler)
    }

    /** HS-15: one's own page opens on its favorites tab, with the favorites one has made. */
    @Test
    fun ownPageShowsOwnFavorites() {
        val me = TestLogin.login("13600000151")
        runBlocking { Http.createService(CollectionApi::class.java).favoriteCreate(title = "旅行") }

        startServices()
        screens.start(MeteorAboutActivity::class.java)
        UserDetailActivity.start(me.uid)
        val page = screens.next(UserDetailActivity::class.java)
        val self = page.supportFragmentManager.fragments.filterIsInstance<UserDetailSelfFragment>().single()
        screens.waitUntil("my favorite in the favorites tab") {
            val tab = self.currentFragment as? UserDetailFactoriesSelfFragment
            tab?.hasItemComposer() == true && tab.getAdapter().models.any {
                (it as? FavoriteItem)?.favorite?.title == "旅行" || (it as? FavoritesItemController)?.favorite?.title == "旅行"
            }
        }
    }

    /** HS-14: another user's page shows that user's favorites on its first tab. */
    @Test
    fun otherUsersPageShowsTheirFavorites() {
        val other = TestLogin.login("13600000141")
        runBlocking { Http.createService(CollectionApi::class.java).favoriteCreate(title = "美食") }
        TestLogin.login("13600000142")

        startServices()
        screens.start(MeteorAboutActivity::class.java)
        UserDetailActivity.start(other.uid)
        val page = screens.next(UserDetailActivity::class.java)
        val detail = page.supportFragmentManager.fragments.filterIsInstance<UserDetailFragment>().single()
        screens.waitUntil("their favorite on the first tab") {
            val all = detail.getTabFragment(0) as? UserDetailTotalContentFragment
            all?.hasItemComposer() == true && all.getAdapter().models.any { it is FavoriteListAdapter }
        }
    }
}
