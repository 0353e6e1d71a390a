/*
 * Hosts a scrolling tab group whose first tab comes from tabEntity; further tabs are found in the
 * data returned while loading. Each tab is a CommonListFragment that carries its TabEntity as JSON
 * in its arguments. setupTabFragment parses that JSON back and installs a TabRepository as the
 * fragment's loader. Every fetch goes to the externally set dataLoader, which returns both tabs
 * and page items; the tabs are passed to addTabEntities. Callbacks let the owner step in after the
 * view is created and after the tabs are set up.
 */
package com.zenmerex.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import app.util.ResourceUtils as DimenHelper
import com.google.android.material.tabs.CustomTabLayout
import com.google.gson.Gson
import app.list.ControllerListLoader as ListLoader
import app.list.ListState as ListLoadParams
import app.recycler.BaseItem as ListItem
import app.ui.tab.IndicatorDrawer as DefaultSlidingIndicator
import app.ui.tab.TabItem as TabInfo
import app.ui.tab.TextBadgeTab as FragmentTabInfo

class CommonTabGroupFragment : BaseScrollTabGroupFragment() {

    /**
     * Gson reads and writes these fields by reflection, so their names must survive code
     * shrinking.
     */
    @Keep
    data class TabEntity(var id: String, var text: String, var idFieldName: String)

    /**
     * When null, every fetch returns an empty list and adds no tabs.
     */
    var dataLoader: DataLoader? = null

    var viewCreatedCallback: ((CommonTabGroupFragment) -> Unit)? = null

    var tabInitCallback: ((CommonTabGroupFragment) -> Unit)? = null

    interface DataLoader {
        /**
         * left: tabs
         * right:tab content
         */
        suspend fun load(
            params: ListLoadParams,
            entity: TabEntity,
            fragment: CommonListFragment,
        ): Pair<List<TabEntity>, List<ListItem<*>>>
    }

    var tabEntity: TabEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_tab
    }

    override fun onViewCreated(view: View) {
        viewCreatedCallback?.invoke(this)
    }

    /**
     * The tab selected after discovered tabs are appended.
     */
    var currentIndex: Int = 0

    /**
     * Every tab fragment is cast to CommonListFragment, so any other type throws here.
     */
    override fun onFragmentCreated(fragment: BaseTabOptionFragment<*>, index: Int) {
        super.onFragmentCreated(fragment, index)
        setupTabFragment(fragment as CommonListFragment)
    }

    override fun getIndicatorHeight(): Int {
        return resources.getDimensionPixelOffset(R.dimen.dp_3)
    }

    override fun setupViews() {
        requireView().findViewById<CustomTabLayout>(R.id.tablayout_id)
            .setMarginRight(resources.getDimensionPixelSize(R.dimen.dp_20))
        super.setupViews()
        (slidingIndicator as DefaultSlidingIndicator).setIndicatorColor(Color.parseColor("#333333"))
        tabInitCallback?.invoke(this)
    }

    override fun getTabSpacing(): Int {
        return DimenHelper.getPixelSize(this, R.dimen.dp_16)
    }

    /**
     * Only the initial tab is created here, and only its bundle carries origin_index.
     */
    override fun createTabItems(): List<TabInfo> {
        return listOf(FragmentTabInfo(
            tabEntity?.text,
            CommonListFragment::class.java,
            Bundle().also {
                it.putString("KEY_TAB_ENTITY", Gson().toJson(tabEntity))
                it.putBoolean("origin_index", true)
            },
            false
        ))
    }

    fun addTabEntities(list: List<TabEntity>?) {
        // Tabs are appended only while the group has at most one tab, so later fetches add
        // nothing. Example: with tabEntity A, a first result of [A, B, C] drops A by id and adds B
        // and C. The next fetch sees three tabs and returns.
        if (getTabInfoList().size > 1) {
            return
        }
        list?.filter { it.id != tabEntity?.id }?.map {
            FragmentTabInfo(
                it.text,
                CommonListFragment::class.java,
                Bundle().also { bundle ->
                    bundle.putString("KEY_TAB_ENTITY", Gson().toJson(it))
                },
                false
            )
        }?.forEach {
            addTab(it)
        }
        selectTab(currentIndex)
    }

    fun createRepository(entity: TabEntity, fragment: CommonListFragment): ListLoader {
        return TabRepository(entity, fragment)
    }

    private inner class TabRepository(
        private val entity: TabEntity,
        private val listFragment: CommonListFragment,
    ) : ListLoader {
        /**
         * Each page load also hands the returned tabs to addTabEntities before returning the
         * items, which default to empty.
         */
        override suspend fun fetchData(params: ListLoadParams): List<ListItem<*>> {
            val result = dataLoader?.load(params, entity, listFragment)
            addTabEntities(result?.first)
            return result?.second?.toMutableList() ?: mutableListOf()
        }
    }

    fun setupTabFragment(fragment: CommonListFragment) {
        val gson = Gson()
        // Reverses the JSON written under KEY_TAB_ENTITY by createTabItems or addTabEntities.
        val entity =
            gson.fromJson(fragment.arguments?.getString("KEY_TAB_ENTITY"),
                TabEntity::class.java)
        fragment.topPadding = 0
        fragment.itemSpacing = DimenHelper.getPixelSize(this,
                R.dimen.dp_50)
        fragment.loader = createRepository(entity,
            fragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
