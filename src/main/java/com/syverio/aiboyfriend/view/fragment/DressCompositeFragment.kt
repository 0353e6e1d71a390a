/*
 * Hosts a dress picker made of three parts: a row of category tabs, a horizontal dress list for
 * each category held in child list fragments, and a ViewPager2 with one content page per dress.
 * loadData reads the dress passed in the arguments, opens that dress's category and links the
 * pager and the list in both directions through selectedIndex. DressTabLoader fills each list from
 * the network, adds the tabs once and copies the loaded dresses into selectedDresses. Setting
 * refreshState to 1 rebuilds the pager from selectedDresses, so selectedDresses must be set first.
 * sharedDresses must be set through setDresses before loadData runs.
 */
package com.syverio.aiboyfriend.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.syverio.aiboyfriend.AiBoyFriendInitializer
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.CommonListFragment
import kotlinx.android.synthetic.main.fragment_composite_dress.*
import com.syverio.aiboyfriend.view.item.DressItem
import com.syverio.aiboyfriend.view.item.DressItemDecoration
import app.list.SpaceItem
import app.util.ResourceUtils as DimensionUtils
import app.list.ListState as ListLoadParams
import app.list.ControllerListLoader as ListLoader
import com.syverio.aiboyfriend.view.ConfigurableListFragment
import app.ui.popup.ItemBinder
import app.recycler.BaseItem as ListItem

class DressCompositeFragment : BaseTabOptionSimpleFragment() {

    var selectedDress: AiBoyFriendApi.Dress? = null
    /**
     * The index shared by the pager page and the highlighted list row; DressHolderBinder shows the
     * cover only on the row whose adapter position equals it.
     */
    val selectedIndex = MutableLiveData(0)
    val selectedDresses = MutableLiveData<MutableList<AiBoyFriendApi.Dress>>(mutableListOf())
    /**
     * Observed in loadData: 1 rebuilds the pager adapter, 2 only notifies it, and any other value
     * does nothing.
     */
    val refreshState = MutableLiveData(0)
    companion object {
        // Lives in the companion, so every instance shares it; loadData uses it before falling
        // back to the single selected dress.
        private var sharedDresses: MutableList<AiBoyFriendApi.Dress>? = null

        fun setDresses(dresses: MutableList<AiBoyFriendApi.Dress>?) {
            sharedDresses = dresses
        }
    }

    var currentFragment: Fragment? = null

    /**
     * Each category fragment stays alive under its category tag, so going back to a tab reuses its
     * loaded list instead of loading again. extraData only reaches a newly created fragment.
     */
    private fun showCategoryFragment(category: String, tabId: String, extraData: List<AiBoyFriendApi.Dress> = emptyList()) {
        val transaction = childFragmentManager.beginTransaction()
        // 隐藏当前的 Fragment（如果存在）
        currentFragment?.let { transaction.hide(it) }
        // 查找或创建 Fragment
        var newFragment = childFragmentManager.findFragmentByTag(category)
        if (newFragment == null) {
            // 如果 Fragment 是新创建的，添加它
            newFragment = createCategoryFragment(category, tabId, extraData)
            transaction.add(R.id.dress_group, newFragment, category)
        } else {
            // 如果 Fragment 已经被添加，显示它
            transaction.show(newFragment)
            // A reused fragment does not load again, so its current items are copied into the
            // pager here; for a new fragment the loader does this.
            if (newFragment is CommonListFragment) {
                if (newFragment.hasItemComposer()) {
                    selectedDresses.value = newFragment.getAdapter().models.filterIsInstance<DressItem>().mapNotNull { it.dress }.toMutableList()
                    refreshState.value = 1
                }
            }
        }
        // Lets the commit go through even after the host's state has been saved; the change is
        // then lost if that state is restored.
        transaction.commitAllowingStateLoss()
        // 更新当前的 Fragment 引用
        currentFragment = newFragment
    }

    /**
     * Each category list is horizontal. The loader starts with isFirst true, so its first load
     * puts extraData ahead of the fetched dresses.
     */
    private fun createCategoryFragment(category: String, tabId: String, extraData: List<AiBoyFriendApi.Dress>): CommonListFragment {
        return ConfigurableListFragment().apply {
            recyclerConfig = {
                for (i in it.itemDecorationCount - 1 downTo 0) {
                    it.removeItemDecorationAt(i)
                }
                it.addItemDecoration(DressItemDecoration.Spacing())
                it.layoutManager = LinearLayoutManager(this@DressCompositeFragment.activity, LinearLayoutManager.HORIZONTAL, false)
            }
            loader = DressTabLoader(this@DressCompositeFragment, true, extraData, category, tabId)
        }
    }


    /**
     * 添加类目tab
     */
    private fun addCategoryView(category: AiBoyFriendApi.Categories) {
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.rightMargin = DimensionUtils.getDimensionPixelSize(R.dimen.dp_20)
        val tab = TextView(activity)
        tab.textSize = 14f
        tab.text = category.title
        // The tab for the incoming dress's category starts highlighted; all others start grey.
        if (category.category == selectedDress?.category) {
            tab.setTextColor(Color.parseColor("#E55C9A"))
        } else {
            tab.setTextColor(Color.parseColor("#999999"))
        }
        tab.setOnClickListener {
            // A tab opened by a click passes no extraData, so a new fragment created here shows
            // only the fetched dresses.
            showCategoryFragment(category.category, "0")
            // Recolours every tab so that only the clicked one keeps the highlight.
            for (index in 0 until dress_categorite_group.childCount) {
                val childView = dress_categorite_group.getChildAt(index)
                if (childView != null) {
                    if (tab == childView) {
                        tab.setTextColor(Color.parseColor("#E55C9A"))

                    } else {
                        (childView as TextView).setTextColor(Color.parseColor("#999999"))
                    }
                }
            }
        }

        dress_categorite_group.addView(tab, layoutParams)
    }

    /**
     * 列表请求成功追加分类到类目条
     */
    private fun populateCategories(categories: List<AiBoyFriendApi.Categories>) {
        // Every successful load calls this, so tabs are added only while the bar is empty and
        // later category lists are ignored.
        if (dress_categorite_group.childCount > 0) {
            return
        }
        categories.forEach {
            addCategoryView(it)
        }
    }

    override fun getLayoutId(): Int  = R.layout.fragment_composite_dress

    override fun initView(view: View) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the static list so that a later instance does not pick up these dresses.
        sharedDresses = null
        AiBoyFriendInitializer.fragments.remove(this)
    }

    override fun loadData() {
        // With no key_dress argument Gson gets a null string and returns null, so no category
        // fragment is opened below.
        selectedDress = Gson().fromJson(arguments?.getString("key_dress"), AiBoyFriendApi.Dress::class.java)
        val linkDresses = ((sharedDresses ?: selectedDress?.let { mutableListOf(it) })) ?: mutableListOf()
        // Keeps the dresses from the selected one onward: with 5 dresses and the match at index 2,
        // takeLast(3) gives indices 2 to 4. With no match startIndex is -1, and takeLast(6)
        // returns all 5.
        val startIndex = linkDresses.indexOfFirst { it.dress_id == selectedDress?.dress_id }
        selectedDress?.category?.let { showCategoryFragment(it, "0", linkDresses.takeLast(linkDresses.size - startIndex)) }
        val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectedIndex.value = position
            }
        }
        AiBoyFriendInitializer.fragments.add(this)
        dress_content_container_vp.registerOnPageChangeCallback(pageChangeCallback)
        // A swipe sets selectedIndex through the callback, and a list click sets it directly. This
        // observer then moves the pager, with the callback unregistered meanwhile so that the page
        // change it makes is not written back.
        selectedIndex.observe(this, { index ->
            val currentIndex = dress_content_container_vp.currentItem
            if (index == null || currentIndex != index) {
                dress_content_container_vp.unregisterOnPageChangeCallback(pageChangeCallback)
                dress_content_container_vp.currentItem = index
                dress_content_container_vp.registerOnPageChangeCallback(pageChangeCallback)
            }
            currentFragment?.let {
                if (it is CommonListFragment) {
                    if (it.hasItemComposer()) {
                        // Rebinding every row lets DressHolderBinder move the cover to the new
                        // index, and the list then scrolls that row into view.
                        it.getAdapter().notifyDataSetChanged()
                        it.getRecyclerView().scrollToPosition(index)
                    }
                }
            }

        })
        refreshState.observe(this, {
                when (it) {
                    1 -> {
                        // Setting this runs the selectedIndex observer at once, still against the
                        // old adapter; the new adapter then starts on its first page.
                        selectedIndex.value = 0
                        dress_content_container_vp.adapter = selectedDresses.value?.let { dresses -> DressCategoryPagerAdapter(this, dresses) }
                    }
                    2 -> {
                        dress_content_container_vp.adapter?.notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * Loads one category's dresses for its list fragment. isFirst stays true until the first
     * successful response, so the dresses passed in are put first only on that load.
     */
    class DressTabLoader(
        val fragment: DressCompositeFragment,
        var isFirst: Boolean,
        private val dresses: List<AiBoyFriendApi.Dress>,
        private val category: String,
        private val tabId: String,
    ) : ListLoader {
        private fun createDressItem(dress: AiBoyFriendApi.Dress): DressItem {
            // Each item takes the height that dress_group has at the moment the item is created.
            return DressItem(dress, fragment.dress_group.layoutParams.height).apply {
                preCallback = DressHolderBinder(this@DressTabLoader, dress)
            }
        }
        override suspend fun fetchData(params: ListLoadParams): List<ListItem<*>> {
            params.loadingState.value = false
            val result = mutableListOf<ListItem<*>>()
            if (isFirst) {
                val newItems = dresses.map { createDressItem(it) }
                result.addAll(newItems)
            }
            // A null response, or one whose ec is not 0, skips the tab, pager and isFirst updates,
            // so the next load puts the passed-in dresses first again.
            val baseModel = params.createService(AiBoyFriendApi::class.java).dressLists(category, tabId)
            if (baseModel != null && baseModel.ec == 0) {
                // Drops fetched dresses that are equal to one of the passed-in dresses, so a dress
                // does not show up twice.
                val newLists = baseModel.data?.lists?.filter {
                    !dresses.contains(it)
                }?.map {
                    createDressItem(it)
                } ?: emptyList()
                result.addAll(newLists)
                fragment.populateCategories(baseModel.data?.categories ?: emptyList())
                // Each load replaces the horizontal list, so replace the pager's list and rebuild
                // the pager (state 1) on the first load and on later loads alike.
                fragment.selectedDresses.value = result.filterIsInstance<DressItem>().mapNotNull { it.dress }.toMutableList()
                fragment.refreshState.value = 1
                isFirst = false
            }
            // Every result ends with a spacer of the same height, even on a failed load. It is not
            // a DressItem, so it never reaches selectedDresses.
            result.add(SpaceItem(fragment.dress_group.layoutParams.height))
            return result
        }
    }
    /**
     * List positions line up with pager pages because the pager list is built from the same
     * DressItems in the same order, and the spacer comes last. A click stores both the position
     * and the dress.
     */
    class DressHolderBinder(private val loader: DressTabLoader, private val dress: AiBoyFriendApi.Dress) : ItemBinder<DressItem.Holder> {
        override fun bind(holder: DressItem.Holder) {
            if (loader.fragment.selectedIndex.value == null || loader.fragment.selectedIndex.value != holder.adapterPosition) {
                holder.cover?.view?.isVisible = false
            } else {
                holder.cover?.view?.isVisible = true
            }
            holder.itemView.setOnClickListener {
                loader.fragment.selectedIndex.value = holder.adapterPosition
                loader.fragment.selectedDress = dress
            }
        }
    }

    /**
     * One DressCompositeContentFragment per dress. The list is fixed for the adapter's lifetime,
     * so a new list needs a new adapter.
     */
    class DressCategoryPagerAdapter(private val fragment: Fragment, private val dresses: List<AiBoyFriendApi.Dress>): FragmentStateAdapter(fragment) {

            override fun getItemCount(): Int {
                return dresses.size

            }

            override fun createFragment(position: Int): Fragment {
                val dataFragment = DressCompositeContentFragment()
                // each page gets its own copy so pages do not overwrite each other's dress
                val args = fragment.arguments?.let { Bundle(it) }
                // If the host has no arguments, args is null and the page gets no key_dress.
                args?.putString("key_dress", Gson().toJson(dresses[position]))
                dataFragment.arguments = args
                return dataFragment
            }
        }
}
