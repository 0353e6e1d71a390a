/*
 * Shows a topic's content as a two-column staggered list, filtered by two rows of tabs: one for
 * ordering ("hottest" or "newest") and one for content type ("0", "1", "2" for all, picture,
 * video). Each tab click goes through selectTab, which writes the choice into this fragment's
 * arguments, swaps the visible child list fragment and restyles the row. Child list fragments are
 * kept one per content type under a tag, and a change of ordering refreshes the shown one rather
 * than creating another. Each list loads through TopicListRepository, which sends the non-empty
 * string arguments to Topic2Api and wraps the results as ContentItems.
 */
package com.zenmerex.handsome.view.fragment.topicdetail

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.CommonListFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.Topic2Api
import com.zenmerex.handsome.view.activity.ContentDetailActivity
import com.zenmerex.router.content.Lists
import com.zenmerex.router.R as RouterR
import app.util.AppUtils
import common.core.feature.content.item.ContentItem
import common.core.feature.content.item.ContentListHelper
import common.core.feature.viewmodel.ContentViewModel
import common.core.list.BottomSpaceItem
import app.list.ListState as ListLoadParams
import common.core.list.ListLoader
import app.analytics.GrowingIoHelper as StatisticsTracker
import common.core.widget.adapter.binder.callback.ItemBinder
import app.recycler.BaseItem as ListItem
import common.core.widget.recycler.decoration.BaseSpacingDecoration
import app.util.ResourceUtils as DimenHelper
import app.util.ResourceUtils as DimensionUtils

class TopicDetailsContentFragment : BaseTabOptionSimpleFragment() {

    /**
     * Ordering value ("hottest"/"newest") each child list last loaded with, keyed by the
     * fragment's toString(); switchContentFragment compares it with the current argument to decide
     * whether to refresh.
     */
    private val fragmentTypes = mutableMapOf<String, String>()
    /**
     * Child list shown now; it is hidden in the next switch transaction before the target is
     * shown.
     */
    private var currentFragment: CommonListFragment? = null
    override fun onInitView(view: View) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_detail_select
    }

    class TopicItemBinder(private val item: ContentItem, private val lists: Lists) :
        ItemBinder<ContentItem.ViewHolder> {
        /**
         * The click listener copies the entry's id, track info, cover URL and size into a bundle
         * for ContentDetailActivity; the view itself is then filled by the ContentItem.
         */
        override fun bind(holder: ContentItem.ViewHolder) {
            holder.itemView.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("contentid", lists.id)
                bundle.putString("trace_info", lists.track_info.toString())
                bundle.putString("cover_url", lists.cover_url)
                bundle.putInt("width", lists.width)
                bundle.putInt("height", lists.height)
                AppUtils.startActivity(this@TopicItemBinder, ContentDetailActivity::class.java, bundle)
            }
            item.bindView(holder.itemView, lists)
        }

    }


    class TopicListRepository(private val listFragment: CommonListFragment, private val curPageName: String) :
        ListLoader {

        /**
         * Throws if params is null, since its create() builds the API client.
         */
        override suspend fun fetchData(params: ListLoadParams?): List<ListItem<*>> {
            // Every argument key is read with getString, so non-string values come back null and,
            // like empty strings, are dropped by the filter below before the request.
            val args = listFragment.arguments?.keySet()?.associateWith {
                listFragment.arguments?.getString(it)
            } ?: mapOf()
            val model = params!!.create(Topic2Api::class.java).getTopicContents(args.filterValues {
                !it.isNullOrEmpty()
            })
            // A missing data or lists field leaves result null, and an empty list is returned.
            val result: MutableList<ListItem<*>>? = model.data?.lists?.map {
                ContentItem(it).apply {
                    setPageName(curPageName)
                    setItemBinder(TopicItemBinder(this, it))
                }
            }?.toMutableList()
            // no further page: append bottom spacing
            if (model.data?.has_next == false) {
                result?.add(BottomSpaceItem(DimenHelper.getDimension(this, RouterR.dimen.dp_80)))
            }
            return result ?: mutableListOf()
        }

    }

    /**
     * Style for the ordering row: the selected tab gets darker grey text on a white rounded
     * background, the others lighter grey on the other rounded background; each view must be a
     * TextView or the cast fails.
     */
    private object TabDimStyle {
        fun applyStyle(v: View, vs: List<View>) {
            vs.forEach {
                val tv = it as TextView
                tv.setTextColor(if (it == v) Color.parseColor("#666666") else Color.parseColor("#999999"))
                tv.background = DimensionUtils.getDrawable(if (it == v) R.drawable.bg_rounded_solid_white else R.drawable.bg_rounded_solid_ebedf0)
            }
        }
    }

    /**
     * Style for the content-type row: the selected tab gets white text on the selected-tab
     * background, the others grey text on the custom background.
     */
    private object TabHighlightStyle {
        fun applyStyle(v: View, vs: List<View>) {
            vs.forEach {
                val tv = it as TextView
                tv.setTextColor(if (it == v) Color.WHITE else Color.parseColor("#666666"))
                tv.background =
                    DimensionUtils.getDrawable(if (it == v) R.drawable.bg_topic_tab_selected else R.drawable.bg_custom)
            }
        }
    }

    override fun setupTabs() {
        val viewModel = activity?.let {
            ViewModelProvider(it).get(ContentViewModel::class.java)
        }
        // Defaults must be in the arguments before the first list fragment is created, because
        // that fragment's repository reads them when it fetches.
        arguments?.putString("content_type", "0")
        arguments?.putString("type", ("hottest"))
        // 初始化tab点击事件
        val typeVs = listOf(
            requireView().findViewById<TextView>(R.id.tab_hot),
            requireView().findViewById<TextView>(R.id.tab_new)
        )
        val contentVs = listOf(
            requireView().findViewById<TextView>(R.id.tab_total),
            requireView().findViewById<TextView>(R.id.tab_picture),
            requireView().findViewById<TextView>(R.id.tab_video)
        )
        requireView().findViewById<TextView>(R.id.tab_total).setOnClickListener { v ->
            selectTab(
                v,
                contentVs,
                "content_type",
                "0",
                TabHighlightStyle::applyStyle
            )
        }

        requireView().findViewById<TextView>(R.id.tab_picture).setOnClickListener { v ->
            selectTab(
                v,
                contentVs,
                "content_type",
                "1",
                TabHighlightStyle::applyStyle
            )
        }
        requireView().findViewById<TextView>(R.id.tab_video).setOnClickListener { v ->
            selectTab(
                v,
                contentVs,
                "content_type",
                "2",
                TabHighlightStyle::applyStyle
            )
        }

        requireView().findViewById<TextView>(R.id.tab_hot).setOnClickListener { v ->
            selectTab(
                v,
                typeVs,
                "type",
                "hottest",
                TabDimStyle::applyStyle
            )
        }
        requireView().findViewById<TextView>(R.id.tab_new).setOnClickListener { v ->
            selectTab(
                v,
                typeVs,
                "type",
                "newest",
                TabDimStyle::applyStyle
            )
        }
        // Selects "all" through the normal click path, which creates and adds the first list
        // fragment; it relies on the defaults and listeners set above.
        requireView().findViewById<TextView>(R.id.tab_total).performClick()
        val tabHot = requireView().findViewById<TextView>(R.id.tab_hot)
        // The ordering row is styled directly rather than through selectTab, so no second switch
        // or refresh runs; tab_hot is then made unclickable as the selected one.
        TabDimStyle.applyStyle(tabHot, typeVs)
        requireView().findViewById<TextView>(R.id.tab_hot).isClickable = false
    }

    private fun selectTab(
        view: View,
        list: List<View>,
        bundleKey: String,
        bundleValue: String,
        applyStyle: (View, List<View>) -> Unit
    ) {
        // The selected tab can't be clicked again, so re-selecting it never triggers a redundant
        // switch; all other tabs in the row become clickable.
        view.isClickable = false
        list.filter {
            it != view
        }.forEach {
            it.isClickable = true
        }
        arguments?.putString(bundleKey, bundleValue)
        switchContentFragment()
        applyStyle(view, list)
    }

    private fun switchContentFragment() {
        val args = arguments
        // One list per content type: "1" gives the tag "1_tag"; ordering is not part of the tag.
        val tag = (args?.getString("content_type")) + ("_tag")
        var fragment: Fragment? = childFragmentManager.findFragmentByTag(tag)
        val transition = childFragmentManager.beginTransaction()
        if (fragment == null) {
            fragment = createListFragment(args ?: Bundle())
        }
        // When only the ordering changed, current and target are the same fragment, so it is
        // hidden and shown again within one transaction.
        currentFragment?.let {
            transition.hide(it)
        }
        // Example: on "newest" with content type "0", "0_tag" is found and shown; its stored
        // "hottest" differs, so it refreshes and the stored value becomes "newest".
        if (fragment.isAdded) {
            transition.show(fragment).commitAllowingStateLoss()
            val curType = fragmentTypes[fragment.toString()]
            val type = args?.getString("type")
            if (curType != type) {
                (fragment as CommonListFragment).refresh()
            }
        } else {
            // A new fragment loads with the current arguments when first added, so no refresh is
            // needed here.
            transition.add(R.id.content_fragment, fragment, tag).show(fragment)
                .commitAllowingStateLoss()
        }
        fragmentTypes[fragment.toString()] = (args?.getString("type") ?: "")
        currentFragment = fragment as CommonListFragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun createListFragment(args: Bundle): Fragment {
        val fragment = CommonListFragment()
        // Keeps "page_name" out of the arguments, which the repository would otherwise send as a
        // request parameter.
        args.remove("page_name")
        fragment.arguments = args
        // Two vertical columns with the layout manager's gap handling turned off.
        val layoutManager = (StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)).apply {
            gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        }
        fragment.setRecyclerViewConfig(RecyclerSetup(layoutManager, fragment))
        fragment.setLoadMode(-1)
        fragment.setRepository(TopicListRepository(fragment, StatisticsTracker.getPageName(this)))
        return fragment
    }

    private inner class RecyclerSetup(
        val layoutManager: StaggeredGridLayoutManager,
        val listFragment: CommonListFragment
    ) : (RecyclerView) -> Unit {

        /**
         * Used as the list fragment's RecyclerView configuration callback.
         */
        override fun invoke(it: RecyclerView) {
            configure(it)
        }

        private fun configure(it: RecyclerView) {
            it.layoutManager = layoutManager
            // The count is taken once and index 0 removed that many times, clearing every existing
            // decoration so repeated configuration does not stack spacing.
            repeat(it.itemDecorationCount) { _ ->
                it.removeItemDecorationAt(0)
            }
            // Spacing of dp_5 for a 2-column grid, matching the layout manager's span count.
            it.addItemDecoration(
                SpacingDecoration(
                    DimenHelper.getDimension(
                        this@TopicDetailsContentFragment,
                        RouterR.dimen.dp_5
                    ), 2
                )
            )
            ContentListHelper.attach(it, listFragment)
        }
    }

    private class SpacingDecoration(spacing: Int, columnCount: Int) : BaseSpacingDecoration(spacing, columnCount) {

        override fun getItemOffsets(position: Int, viewWidth: Int, outRect: Rect?) {
            // The top offset is zero when position equals the second argument and dp_20 otherwise;
            // a null outRect is left untouched.
            if (position == viewWidth) {
                outRect?.top = 0
            } else if (outRect != null) {
                outRect.top = DimenHelper.getDimension(this, RouterR.dimen.dp_20)
            }
        }
    }

}
