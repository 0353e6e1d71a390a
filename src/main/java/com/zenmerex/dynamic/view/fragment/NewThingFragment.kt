/*
 * Builds a two-tab screen, a star-user list and a newest-posts feed, on top of the scroll-tab
 * group base class. When the feed tab's fragment is created, onFragmentCreated replaces its
 * arguments and sets an empty header and two load hooks. loadData runs after the view exists; it
 * narrows the tab strip, makes the back button finish the host activity and opens the star search
 * screen with request code 10011. It then selects the tab named by the "position" argument.
 */
package com.zenmerex.dynamic.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.google.android.material.tabs.CustomTabLayout
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import com.zenmerex.dynamic.R

import app.util.ResourceUtils
import app.navigation2.Navigator
import app.dynamic.scoreitem.EmptyDynamicAdapter
import app.dynamic.scoreitem.NotMoreAdapter
import app.ui.tab.TabItem
import app.ui.tab.TextBadgeTab

class NewThingFragment : BaseScrollTabGroupFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_newthing
    }

    /**
     * List order fixes tab positions: 0 is the star list and 1 is the feed.
     */
    override fun createTabItems(): List<TabItem> {
        return listOf(
            TextBadgeTab("明星", StarUserListFragment::class.java, Bundle(), false),
            TextBadgeTab(
                "最新动态",
                DynamicFeedFragment::class.java,
                Bundle().apply { putString("page_name", "post_list_newest") },
                false
            )
        )
    }

    /**
     * The feed tab gets a fresh argument Bundle here, replacing the one built in createTabItems, so
     * page_name is set again alongside the feed's other keys.
     */
    override fun onFragmentCreated(fragment: BaseTabOptionFragment<*>, position: Int) {
        super.onFragmentCreated(fragment, position)
        // Only the feed fragment is configured here; the star list tab gets just the base
        // handling.
        when (fragment) {
            is DynamicFeedFragment -> {
                fragment.arguments = Bundle().apply {
                    putString("video_url", "/v1/star/posts")
                    putInt("key_user_info_tab_index", 4)
                    putString("page_name", "post_list_newest")
                }
                fragment.headerItem = EmptyDynamicAdapter()
                // Topic links opened from this feed are marked as coming from the newest list
                fragment.onListLoaded = { data, cat ->
                    data.forEach {
                        // The inner it is each topic of the current post, so every topic of every
                        // loaded post is rewritten.
                        it.topics.forEach {
                            it.actionGoto =
                                "handsome://topic?id=" + it.topic_id + "&source=post&newest=1"
                        }
                    }
                }
                // Appends the "no more" footer once loading has finished
                fragment.onItemsLoaded = { it, cat ->
                    if (it.isNotEmpty() && cat.loadingState.value == false) {
                        it.add(NotMoreAdapter())
                    }
                }
            }


        }
    }

    override fun loadData() {
        super.loadData()
        requireView().findViewById<CustomTabLayout>(R.id.tablayout_id)
            .setMarginRight(ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.search_trigger_iv).setOnClickListener {
            Navigator.startCommonShowFragmentNoTitleFromFragment(
                this,
                true,
                SearchStarFragment::class.java.name,
                Bundle(),
                10011
            )
        }
        // A missing argument Bundle or key gives 0. A value not below getTabInfoList().size is
        // ignored, so no tab is selected here.
        val position = arguments?.getInt("position", 0) ?: 0
        if (position < getTabInfoList().size) {
            selectTab(position)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(view: View) {
    }

}
