/*
 * Hosts the IM home screen as a tab group with one untitled tab showing NewsFragment, plus two
 * header buttons: one starts group creation and one opens the group chat square. loadData offsets
 * the tab bar below the status bar, runs the base load, whitens the indicator, resets to the first
 * page and wires the buttons, then selects the initial tab again 50ms later.
 */
package com.zenmerex.im.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.google.android.material.tabs.CustomTabLayout
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.im.R
import com.zenmerex.im.view.a.CreateGroupActivity

import app.util.ViewUtils

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import app.util.AppUtils
import app.ui.tab.IndicatorDrawer as DefaultSlidingIndicator
import app.ui.tab.TextBadgeTab as TabEntry
import app.ui.tab.TabItem as TabInfo
import app.analytics.GrowingIoHelper as StatisticsTracker
import app.util.StatusBarUtils

class IMFragment : BaseScrollTabGroupFragment() {

    override fun getLayoutId() = R.layout.fragment_im_layout

    override fun createTabItems(): List<TabInfo> {
        return mutableListOf<TabInfo>(TabEntry("", NewsFragment::class.java, null, true))
    }

    override fun loadData() {
        val tabLayout: CustomTabLayout = requireView().findViewById(R.id.tablayout_id)
        // Push the tab bar below the status bar
        ViewUtils.offsetTop(tabLayout, StatusBarUtils.getStatusBarHeight(context))
        super.loadData()
        (slidingIndicator as? DefaultSlidingIndicator)?.setIndicatorColor(Color.WHITE)
        // Launched before resetTabs and bindClickListeners but runs after them, once the 50ms
        // delay ends, in the view model's scope.
        AppUtils.viewModelScope(viewModel).launch {
            delay(50)
            selectTab(initialTab)
        }
        resetTabs()
        bindClickListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatisticsTracker.trackPage(this, "home_im")
    }

    override fun initView(view: View) {

    }

    fun bindClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_group_chat_square_add).setOnClickListener {
            CreateGroupActivity.start(this)
        }
        requireView().findViewById<ImageView>(R.id.iv_chat_group_square)
            .setOnClickListener(OpenSquareClickListener)
    }

    fun resetTabs() {
        viewPager?.currentItem = 0
        requireView().findViewById<ImageView>(R.id.iv_group_chat_square_add)?.visibility =
            View.VISIBLE
    }

    /**
     * Initialised at construction, so it is already set when loadData reads it, though declared
     * below.
     */
    private val initialTab = 0

    /**
     * A stateless singleton, so the listener holds no reference to the fragment.
     */
    private object OpenSquareClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            GroupChatSquareFragment.open()
        }
    }
}
