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
import lib.app.base.tab.DefaultSlidingIndicator
import lib.app.base.tab.TabEntry
import lib.app.base.tab.TabInfo
import lib.app.service.stat.StatisticsTracker
import app.util.StatusBarUtils

class IMFragment : BaseScrollTabGroupFragment() {

    override fun getLayoutId2() = R.layout.fragment_im_layout

    override fun getTabInfoList(): List<TabInfo> {
        // A single tab, hosting NewsFragment.
        val props = mutableListOf<TabInfo>(TabEntry("", NewsFragment::class.java, null, 0.0f, true))
        return props
    }

    override fun loadData() {
        val tabLayout: CustomTabLayout = requireView().findViewById(R.id.tablayout_id)
        // Push the tab bar below the status bar
        ViewUtils.offsetTop(tabLayout, StatusBarUtils.getStatusBarHeight(context))
        super.loadData()
        (slidingIndicator as? DefaultSlidingIndicator)?.setColor(Color.WHITE)
        // The 50ms delay lets this selection run after onLoad finishes, including resetTabs()
        // moving to item 0.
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

    override fun initView(view: View?) {

    }

    fun bindClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_group_chat_square_add).setOnClickListener {
            CreateGroupActivity.start(this)
        }
        requireView().findViewById<ImageView>(R.id.iv_chat_group_square)
            .setOnClickListener(OpenSquareClickListener)
    }

    fun resetTabs() {
        getViewPager()?.currentItem = 0
        requireView().findViewById<ImageView>(R.id.iv_group_chat_square_add)?.visibility =
            View.VISIBLE
    }

    /**
     * Tab index selected after the delay.
     */
    private val initialTab = 1

    /**
     * A stateless object, so the click listener holds no reference to the fragment.
     */
    private object OpenSquareClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            GroupChatSquareFragment.open()
        }
    }
}
