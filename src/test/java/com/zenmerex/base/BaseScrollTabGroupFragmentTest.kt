/*
 * Tests BaseScrollTabGroupFragment with a two-tab Group of empty Page fragments hosted in a plain
 * AppCompatActivity. The first tab is selected and visible once started. selectTab and a tap on a
 * tab both move the pager and report through onTabSelected, while an index past the tabs changes
 * nothing.
 */
package com.zenmerex.base

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.list.BaseListViewModel
import app.ui.tab.TabItem
import app.ui.tab.TextDotTab
import app.util.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseScrollTabGroupFragmentTest {

    class Page : BaseTabOptionFragment<BaseListViewModel>() {
        override fun getLayoutId() = R.layout.activity_common
        override fun initView(view: View) {}
        override fun loadData() {}
    }

    class Group : BaseScrollTabGroupFragment() {
        /**
         * Records every onTabSelected call in order, as an index and fragment pair.
         */
        val selected = mutableListOf<Pair<Int, BaseTabOptionFragment<*>>>()
        override fun getLayoutId() = R.layout.fragment_group_tab
        override fun createTabItems(): List<TabItem> =
            listOf(TextDotTab("one", Page::class.java, null, false), TextDotTab("two", Page::class.java, null, false))
        override fun onTabSelected(index: Int, fragment: BaseTabOptionFragment<*>) {
            selected += index to fragment
        }
    }

    private fun start(): Group {
        // AppContextHolder is set up before the fragment is created.
        AppContextHolder.init(RuntimeEnvironment.getApplication(), null)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val group = Group()
        // commitNow attaches the group without waiting, and idling the main looper runs the work
        // it posted, such as selecting the first tab.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, group).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return group
    }

    @Test
    fun theFirstTabIsShownAndSelectingAnotherSwapsTheCurrentFragment() {
        val group = start()
        val first = group.getCurrentFragment()!!
        // single() requires exactly one selection callback after the start.
        assertEquals(0, group.selected.single().first)
        assertTrue(first.isUserVisible())

        group.selectTab(1)
        shadowOf(Looper.getMainLooper()).idle()

        val second = group.getCurrentFragment()!!
        assertSame(second, group.selected.last().second)
        assertEquals(1, group.selected.last().first)
        assertEquals(1, group.tabLayout!!.selectedTabPosition)
        // Selecting a tab hides the previous page from the user and shows the new one.
        assertFalse(first.isUserVisible())
        assertTrue(second.isUserVisible())
    }

    @Test
    fun tappingATabMovesThePagerAndAnOutOfRangeIndexIsIgnored() {
        val group = start()
        group.tabLayout!!.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, group.viewPager!!.currentItem)
        assertEquals(1, group.selected.last().first)

        // 5 is past the two tabs, so the pager stays at 1 and the tab list keeps its size.
        group.selectTab(5)
        assertEquals(1, group.viewPager!!.currentItem)
        assertEquals(2, group.getTabInfoList().size)
    }
}
