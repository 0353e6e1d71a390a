/*
 * Builds a tabbed screen of today-push list pages that starts with one default "全部" tab for
 * category "0". Each tab's list page is given spacing, a list helper and its own loader. When a
 * loader fetches data, the categories in the response become extra tabs, but only while the group
 * still holds at most one tab. Each fetched recommendation turns into one to three list items.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.CustomTabLayout
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import com.zenmerex.base.CommonListFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.ContentApi
import app.util.ResourceUtils as DimenHelper
import app.list.ListState as ListLoadParams
import kit.app.base.ListLoader
import kit.app.base.TabViewModel
import kit.app.base.tabinfo.BaseTabInfo
import kit.app.base.tabinfo.DefaultSlidingIndicator
import kit.app.base.tabinfo.TabInfo
import kit.app.feature.ui.recommend.TodayDescriptionItem
import kit.app.feature.ui.recommend.TodayPushListHelper
import kit.app.feature.ui.recommend.TodayRecommendItem
import kit.app.feature.ui.recommend.TodaySuggestItem
import app.recycler.BaseItem as ListItem
import kit.app.widget.list.decoration.VerticalSpacingDecorator

class RecommendPrimaryTodayFragment : BaseScrollTabGroupFragment() {

    override fun initViews() {
        // The `!!` throws if the view is not yet created or has no tab layout with this id; the
        // margin is set before `super.initViews()` runs.
        view?.findViewById<CustomTabLayout>(R.id.tablayout_id)!!
            .setMarginRight(resources.getDimensionPixelSize(com.zenmerex.router.R.dimen.dp_20))
        super.initViews()
        // The cast below throws if the base class supplies any other indicator type.
        val slidingIndicator = indicator
        // -1 is Color.WHITE
        (slidingIndicator as DefaultSlidingIndicator).setColor(-1)
    }

    fun addCategoryTabs(categories: List<ContentApi.RecommendCategory>?) {
        // category tabs are added only once
        if (getTabInfos().size > 1) return
        // Category "0" is dropped because the default tab already loads it. A null category list
        // adds no tabs.
        categories?.filter {
            it.category_id != "0"
        }?.map { category ->
            val title = category.title
            val args = Bundle().also {
                it.putString("category_id", category.category_id)
                // This page name matches the one rebuilt in `configureListFragment`; for example,
                // id "7" gives "todaypush_page_7".
                it.putString("page_name", "todaypush_page_${category.category_id}")
            }
            TabInfo(title, CommonListFragment::class.java, args, false).also {
                it.tabPadding = DimenHelper.getDimen(it, com.zenmerex.router.R.dimen.dp_16)
            }
        }?.forEach {
            addTab(it)
        }
    }

    override fun createDefaultTabs(): List<BaseTabInfo> {
        val allPeople = TabInfo("全部", CommonListFragment::class.java, Bundle().also {
            it.putString("category_id", "0")
            it.putString("page_name", "todaypush_page_0")
            it.putBoolean("origin_index", true)
        }, false).also {
            it.tabPadding = DimenHelper.getDimen(it, com.zenmerex.router.R.dimen.dp_16)
        }

        return listOf(allPeople)
    }

    override fun getTabSpacing(): Int {
        return resources.getDimensionPixelOffset(com.zenmerex.router.R.dimen.dp_3)
    }

    override fun onTabFragmentCreated(holder: BaseTabOptionFragment<out TabViewModel<*>>?, position: Int) {
        super.onTabFragmentCreated(holder, position)

        // Every `TabInfo` here names `CommonListFragment`, so the cast holds for default and
        // category tabs; a null holder fails it.
        configureListFragment(holder as CommonListFragment)
    }

    fun configureListFragment(listFragment: CommonListFragment) {
        // If the argument is missing, the list falls back to category "0", the same as the default
        // tab.
        val categoryId = listFragment.arguments?.getString("category_id") ?: "0"
        listFragment.setTopPadding(0)
        listFragment.setBottomPadding(0)
        listFragment.setOnRecyclerViewCreated({ recyclerView ->
            recyclerView.addItemDecoration(VerticalSpacingDecorator(DimenHelper.getDimen(this, com.zenmerex.router.R.dimen.dp_50)))
            TodayPushListHelper.attach(recyclerView, listFragment)
        })
        // Each list fragment gets its own loader. The page name is rebuilt from the id rather than
        // read from the "page_name" argument.
        listFragment.setListLoader(createRepository(categoryId, "todaypush_page_$categoryId"))
    }

    fun createRepository(categoryId: String, pageName: String): ListLoader {
        return TodayPushRepository(this, categoryId, pageName)
    }

    private class TodayPushRepository(private val fragment: RecommendPrimaryTodayFragment, private val categoryId: String, private val pageName: String) : ListLoader {
        override suspend fun fetchData(load: ListLoadParams?): List<ListItem<*>> {
            // If `load` or the API is null, `pushes` stays null: no tabs are added and an empty
            // list is returned.
            val api = load?.getApi(ContentApi::class.java)
            val pushes = api?.todayPushLists(categoryId)
            // Every fetch passes its categories, whatever its tab. The size guard in
            // `addCategoryTabs` lets only a fetch made while one tab exists add tabs.
            fragment.addCategoryTabs(pushes?.data?.categories)
            val items = mutableListOf<ListItem<*>>()
            pushes?.data?.lists?.forEach { recommend ->
                if (!recommend.suggest.isNullOrEmpty()) {
                    items.add(TodaySuggestItem(recommend.suggest).also { it.setPageName(pageName) })
                }
                // A recommendation with both suggest and description yields three items in the
                // order suggest, recommend, description. Only the first two get the page name.
                items.add(TodayRecommendItem(recommend).also { it.setPageName(pageName) })
                if (!recommend.description.isNullOrEmpty()) {
                    items.add(TodayDescriptionItem(recommend.description))
                }
            }
            return items
        }
    }

    override fun getLayout(): Int = 2131493109

    override fun bindView(view: View) {
    }
}
