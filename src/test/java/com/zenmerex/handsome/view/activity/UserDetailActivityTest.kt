/*
 * Tests the user page under Robolectric, both one's own page (favorites tab, grid cell reuse,
 * intro prompt, favorites header menu) and another user's (favorites on the first tab, a single
 * header after the view is rebuilt). openUserPage prepares the app services the page watches,
 * opens a first screen and launches the page over it. Each test logs in with its own phone number
 * to get a fresh account and creates its data through CollectionApi before the page loads. The
 * page's fragments fill in asynchronously, so every check polls with waitUntil.
 */
package com.zenmerex.handsome.view.activity

import app.chat.switchmap.FavoriteListAdapter
import app.chat.switchmap.FavoritesItemController
import app.chat.switchmap.UserStatsItem
import app.recycler.ItemViewHolder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.collection.CollectionEditActivity
import com.example.collection.view.fragment.dialog.CreateFavoritesDialog
import com.zenmerex.handsome.R
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration
import app.network.Http
import binding.mapper.FavoriteItem
import com.example.collection.CollectionApi
import com.zenmerex.account.Screens
import com.zenmerex.account.TestLogin
import com.zenmerex.account.view.activity.UserIntroActivity
import com.zenmerex.dynamic.PostsTestSupport
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.handsome.view.fragment.userdetail.UserDetailBasicInfoFragment
import com.zenmerex.handsome.view.fragment.userdetail.UserDetailBasicInfoSelfFragment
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

    /**
     * Opens a user's page over another screen, with the services of the app's Application that the
     * page watches: block states (share module) and follow changes.
     */
    private fun openUserPage(uid: String): UserDetailActivity {
        // The share module is registered as an application lifecycle provider and cold-started by
        // hand, since no Application does it here.
        ShareInitializer().let {
            registeServer(this, ApplicationLifecycleProvider::class.java, it)
            it.coldStart(RuntimeEnvironment.getApplication())
        }
        // The LiveData is handed out but never posted to; the proxy returns it for followChange
        // and returns null for every other method.
        val followChanges = MutableLiveData<Pair<String, Boolean>>()
        registeServer(this, IFollowHandler::class.java, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IFollowHandler::class.java)) { _, method, _ ->
            followChanges.takeIf { method.name == "followChange" }
        } as IFollowHandler)
        // A first screen is started so the user page opens over another one.
        screens.start(MeteorAboutActivity::class.java)
        UserDetailActivity.start(uid)
        // next returns the activity that UserDetailActivity.start launched.
        return screens.next(UserDetailActivity::class.java)
    }

    /** One's own page opens on its favorites tab, with the favorites one has made. */
    @Test
    fun ownPageShowsOwnFavorites() {
        val me = TestLogin.login("13600000151")
        // The favorite exists before the page opens, so the first load already contains it.
        runBlocking { Http.createService(CollectionApi::class.java).favoriteCreate(title = "旅行") }

        val page = openUserPage(me.uid)
        val self = page.supportFragmentManager.fragments.filterIsInstance<UserDetailSelfFragment>().single()
        screens.waitUntil("my favorite in the favorites tab") {
            // currentFragment may be another tab or not yet set; the safe cast keeps the poll
            // false until it is the favorites tab.
            val tab = self.currentFragment as? UserDetailFactoriesSelfFragment
            tab?.hasItemComposer() == true && tab.getAdapter().models.any {
                (it as? FavoriteItem)?.favorite?.title == "旅行" || (it as? FavoritesItemController)?.favorite?.title == "旅行"
            }
        }
    }

    /** In the grid of my favorites, a cell that showed a recommended favorite and is used again for mine takes my item's height. */
    @Test
    fun aGridCellOfARecommendedFavoriteFitsMineWhenUsedAgain() {
        val api = Http.createService(CollectionApi::class.java)
        TestLogin.login("13600000155")
        runBlocking { api.favoriteCreate(title = "花园") }
        // The first account's favorite id is read back by title, so a picture can be published
        // into it.
        val theirs = runBlocking { api.getUserFavorites() }.data!!.lists.single { it.title == "花园" }.id
        // The test expects this filled favorite of another account to surface as a recommended
        // cell in the second account's grid.
        PostsTestSupport.call("/v1/content/publish", "image" to PostsTestSupport.upload("花园"), "collection_id" to theirs)
        val me = TestLogin.login("13600000156")
        runBlocking { api.favoriteCreate(title = "旅行") }
        val self = openUserPage(me.uid).supportFragmentManager.fragments.filterIsInstance<UserDetailSelfFragment>().single()
        var tab: UserDetailFactoriesSelfFragment? = null
        // Gives the adapter position of the first controller whose isRecommend matches, or -1 when
        // there is none.
        fun cell(recommended: Boolean) = tab!!.getAdapter().models.indexOfFirst { (it as? FavoritesItemController)?.favorite?.isRecommend == recommended }
        screens.waitUntil("my favorite and a recommended one in the grid") {
            tab = self.currentFragment as? UserDetailFactoriesSelfFragment
            val list = tab?.takeIf { it.hasItemComposer() }?.getRecyclerView()
            // Measuring and laying out by hand at 1080×4000 makes the RecyclerView create view
            // holders; the tall height lets both cells get one.
            list?.apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 4000) }
            list != null && cell(false) >= 0 && cell(true) >= 0 && list.findViewHolderForAdapterPosition(cell(true)) != null
        }
        // The holder that showed the recommended favorite is bound to my favorite's position, as
        // recycling would do.
        val reused = tab!!.getRecyclerView().findViewHolderForAdapterPosition(cell(true)) as ItemViewHolder
        tab!!.getAdapter().bindViewHolder(reused, cell(false))
        // The rebound cell must fall back to WRAP_CONTENT rather than keep a height set for the
        // recommended cell.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, reused.itemView.layoutParams.height)
    }

    /** With no intro yet, my page prompts for one, and a tap on the prompt opens the intro editor empty. */
    @Test
    fun theIntroPromptOpensAnEmptyEditor() {
        val me = TestLogin.login("13600000157")
        val self = openUserPage(me.uid).supportFragmentManager.fragments.filterIsInstance<UserDetailSelfFragment>().single()
        var intro: TextView? = null
        screens.waitUntil("the intro prompt") {
            // The safe calls keep this null until the basic info fragment has a view.
            intro = self.childFragmentManager.fragments.filterIsInstance<UserDetailBasicInfoSelfFragment>().firstOrNull()?.view?.findViewById(R.id.user_spec_reveal_tv)
            intro?.text?.toString() == "点击添加简介，让更多人了解你～"
        }
        intro!!.performClick()
        // The editor receives an empty intro, and the current account's sign is still empty.
        assertEquals("", screens.next(UserIntroActivity::class.java).intent.getStringExtra(UserIntroActivity.INTRO_STR))
        assertEquals("", loadServer(IAccount::class.java).fetchCurUser().value!!.sign)
    }

    /** A tap on the favorites header offers 新建收藏夹 and 批量管理, and each opens its screen. */
    @Test
    fun favoritesHeaderMenuOpensNewFavoriteAndBatchManagement() {
        val me = TestLogin.login("13600000153")
        runBlocking { Http.createService(CollectionApi::class.java).favoriteCreate(title = "城市") }
        val self = openUserPage(me.uid).supportFragmentManager.fragments.filterIsInstance<UserDetailSelfFragment>().single()
        var header: View? = null
        screens.waitUntil("the favorites header") {
            val tab = self.currentFragment as? UserDetailFactoriesSelfFragment
            val list = tab?.takeIf { it.hasItemComposer() }?.getRecyclerView()
            // Layout at 1080×1920 so the header row gets a view holder.
            list?.apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
            // Gives -1 when the tab or list is missing or no UserStatsItem is in the models.
            val position = tab?.takeIf { list != null }?.getAdapter()?.models?.indexOfFirst { it is UserStatsItem } ?: -1
            header = if (position >= 0) list?.findViewHolderForAdapterPosition(position)?.itemView else null
            header != null
        }
        fun pick(item: Int) {
            // Advances the main looper clock one second before each tap, so the second tap comes a
            // second after the first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            header!!.findViewById<View>(R.id.parent_layout).performClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            // Both labels must be present in exactly this order.
            assertEquals(listOf("新建收藏夹", "批量管理"), (0 until menu.menu.size()).map { menu.menu.getItem(it).title.toString() })
            // The item is chosen by calling the popup's listener directly with the item at the
            // given index.
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(item))
        }
        pick(0)
        screens.waitUntil("the new-favorite dialog") { self.childFragmentManager.findFragmentByTag("CreateFavoritesDialog") is CreateFavoritesDialog }
        (self.childFragmentManager.findFragmentByTag("CreateFavoritesDialog") as CreateFavoritesDialog).dismiss()
        pick(1)
        // next confirms that "批量管理" launched the batch editor.
        screens.next(CollectionEditActivity::class.java)
    }

    /** Another user's page shows that user's favorites on its first tab. */
    @Test
    fun otherUsersPageShowsTheirFavorites() {
        val other = TestLogin.login("13600000141")
        runBlocking { Http.createService(CollectionApi::class.java).favoriteCreate(title = "美食") }
        // A second login makes the page opened below someone else's.
        TestLogin.login("13600000142")

        val page = openUserPage(other.uid)
        val detail = page.supportFragmentManager.fragments.filterIsInstance<UserDetailFragment>().single()
        screens.waitUntil("their favorite on the first tab") {
            // Tab 0 is expected to be the total-content fragment, which must list a
            // FavoriteListAdapter model.
            val all = detail.getTabFragment(0) as? UserDetailTotalContentFragment
            all?.hasItemComposer() == true && all.getAdapter().models.any { it is FavoriteListAdapter }
        }
    }

    /** Another user's page made anew (its view dropped and built again) keeps a single header. */
    @Test
    fun otherUsersPageKeepsOneHeaderWhenItsViewIsMadeAgain() {
        val other = TestLogin.login("13600000143")
        TestLogin.login("13600000144")
        val page = openUserPage(other.uid)
        val detail = page.supportFragmentManager.fragments.filterIsInstance<UserDetailFragment>().single()
        // Detach and attach with commitNow destroy and rebuild the fragment's view synchronously;
        // a header added again on each view creation would give a count of 2.
        page.supportFragmentManager.beginTransaction().detach(detail).commitNow()
        page.supportFragmentManager.beginTransaction().attach(detail).commitNow()
        assertEquals(1, detail.childFragmentManager.fragments.count { it is UserDetailBasicInfoFragment })
    }
}
