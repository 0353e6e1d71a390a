/*
 * Hosts a pager of `QuickInteractFragment` pages, one per interaction category, together with a
 * horizontal strip of category titles below it. Both are built from the current value of the
 * interaction data held by the `IAiBoyFriend` service, read when the tabs and views are set up.
 * Swiping to a tab and tapping a strip item both end in `selectTitle`, which writes to
 * `selectedTitle`. That one `ObservableField` is handed to every `CategoryModel`, so the
 * highlighted title follows the page. `categoryListener` is set from outside and is called by the
 * child pages.
 */
package com.zenmerex.meme.v.f

import android.os.Bundle
import android.view.View
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.example.memelibs.R
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import app.list.BaseResultViewModel as GroupViewModel
import app.ui.tab.TabItem
import common.app.meme.list.models.CategoryModel
import app.recycler.BaseItem as ListItem
import app.recycler.ItemAdapter as ModelAdapter
import app.recycler.binder.CementBinder as ItemClickBinder

class QuickInteractContainerFragment : BaseScrollTabGroupFragment() {

    class TabClickListener(
        viewHolderClass: Class<CategoryModel.ViewHolder>,
        private val fragment: QuickInteractContainerFragment,
    ) : ItemClickBinder<CategoryModel.ViewHolder>(viewHolderClass) {
        override fun onBind(viewHolder: CategoryModel.ViewHolder): View {
            return viewHolder.itemView
        }

        /**
         * Tapping strip item `i` moves the pager to page `i` and highlights it. Positions at or
         * beyond the number of tabs are ignored.
         */
        override fun onClick(
            view: View,
            viewHolder: CategoryModel.ViewHolder,
            i: Int,
            rawModel: ListItem<*>,
        ) {
            if (fragment.tabInfoList.size > i){
                fragment.viewPager?.currentItem = i
                fragment.selectTitle(i)
            }
        }
    }

    /**
     * Receives the JSON of an option tapped in any child page, sent from
     * `QuickInteractFragment.handleItemClick`.
     */
    var categoryListener: ((String) -> Unit)? = null
    var viewPager: ViewPager? = null
        private set
    private val selectedTitle = ObservableField<String>()

    override fun getLayoutId(): Int = R.layout.f_quick_interaction_container_layout

    override fun createTabItems(): List<TabItem> = buildTabItems()

    override fun onTabSelected(i: Int, fragment: BaseTabOptionFragment<out GroupViewModel<*>>) {
        super.onTabSelected(i, fragment)
        selectTitle(i)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        childFragmentManager.fragments?.clear()
    }

    override fun setupViews() {
        super.setupViews()
        // `requireView` throws if no view exists yet, so the pager and strip are looked up only
        // once the view has been created.
        viewPager = requireView().findViewById(R.id.pagertabcontent)
        setupBottomOptions()
    }

    override fun initView(view: View) {}

    /**
     * With a null data value or null categories, the list is empty and the pager has no tabs. Each
     * tab carries its position under `key_index`; for example, three categories give pages with
     * indices 0, 1 and 2, which `QuickInteractFragment` passes to its view model.
     */
    private fun buildTabItems(): MutableList<TabItem> {
        val category = loadServer(IAiBoyFriend::class.java).fetchInteractionLiveData().value
        if (category != null) {
            category.categories?.mapIndexed { i, _ ->
                val bundle = Bundle()
                bundle.putInt("key_index", i)
                TabItem(QuickInteractFragment::class.java, bundle, true, "")

            }?.toMutableList()?.let { return it }
        }
        return arrayListOf()
    }

    private fun setupBottomOptions() {
        val category = loadServer(IAiBoyFriend::class.java).fetchInteractionLiveData().value
        // If the data value or its categories are null, the strip gets no layout manager, adapter
        // or click hook.
        val categories = category?.categories?.let { item ->
            item.map { CategoryModel(it, selectedTitle) }.toMutableList()
        }
        categories?.also { items ->
            val optionsAdapter = ModelAdapter()
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            requireView().findViewById<RecyclerView>(R.id.rv_bottom_options).run {
                this.layoutManager = layoutManager
                adapter = optionsAdapter
            }
            optionsAdapter.replaceAllModels(items)
            if (items.size > 0) {
                // The first category starts highlighted, matching page 0 of the pager.
                selectedTitle.set(items[0].category.title)
            }
            optionsAdapter.addEventHook(TabClickListener(CategoryModel.ViewHolder::class.java, this))
        }
    }

    private fun selectTitle(it: Int) {
        // Turns a page position into its category title. A null data value or an out-of-range
        // index leaves the highlight unchanged.
        loadServer(IAiBoyFriend::class.java).fetchInteractionLiveData().value?.let { category ->
            category.categories?.let { categorylist ->
                if (categorylist.size > it){
                    selectedTitle.set(categorylist[it].title)
                }
            }
        }
    }
}
