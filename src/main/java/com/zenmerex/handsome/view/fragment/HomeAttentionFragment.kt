/*
 * Hosts two child fragments behind a two-button switch: an attention list and a dynamic feed that
 * loads from the follow-posts path. loadData builds both children and wires the buttons to
 * switchFragment. switchFragment hides the current child, then shows or adds the chosen one in the
 * attention container. A change of the current user only sets needsRefresh, and the reload of both
 * children waits until onTabResume.
 */
package com.zenmerex.handsome.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.util.ResourceUtils as DensityUtils
import app.util.ResourceUtils
import app.chat.switchmap.ShareItemAdapter
import app.dynamic.scoreitem.NotMoreAdapter
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.dynamic.view.fragment.DynamicFeedFragment
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.R
import kotlinx.android.synthetic.main.fragment_home_attention.*

class HomeAttentionFragment : BaseTabOptionSimpleFragment() {
    var attentionFragment: AttentionFragment? = null
    var dynamicFragment: DynamicFeedFragment? = null
    // Set by the current-user observer and cleared in onTabResume once both children have been
    // told to refresh.
    var needsRefresh = false
    // The child that is visible now. It is null until the first switch.
    private var currentFragment: Fragment? = null
    override fun getLayoutId(): Int = R.layout.fragment_home_attention

    override fun onTabResume() {
        super.onTabResume()
        if (needsRefresh) {
            attentionFragment?.refresh()
            dynamicFragment?.refresh()
            needsRefresh = false
        }
    }

    override fun initView(view: View) {}

    private fun switchFragment(fragment: Fragment?) {
        // Switching to the child already shown does nothing, so repeated clicks on the same button
        // commit no transactions.
        if (fragment == currentFragment)
            return
        val trans = childFragmentManager.beginTransaction()
        currentFragment?.apply {
            // Hiding runs in its own transaction, committed before the show or add below.
            trans.hide(this)
                .commitAllowingStateLoss()
        }

        currentFragment = fragment
        // A child that was added earlier is only shown again, so its state is kept. The first
        // switch to a child adds it, and that branch needs fragment to be non-null.
        if (fragment?.isAdded == true) {
            childFragmentManager.beginTransaction()
                .show(fragment)
                .commitAllowingStateLoss()
        } else {
            childFragmentManager.beginTransaction()
                .add(R.id.attention_containers, fragment!!)
                .commitAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Top padding is the status bar height plus the dp_44 dimension. The other sides stay 0.
        view.setPadding(
            0,
            DensityUtils.getStatusBarHeight(activity) + resources.getDimensionPixelOffset(R.dimen.dp_44),
            0,
            0
        )
        super.onViewCreated(view, savedInstanceState)
    }

    override fun loadData() {
        attentionFragment = AttentionFragment()
        dynamicFragment = DynamicFeedFragment().apply {
            arguments = Bundle().apply {
                putString("video_url", "/v1/home/followPosts")
            }
        }
        dynamicFragment?.bottomPadding = ResourceUtils.getDimensionPixelSize(R.dimen.dp_53)
        dynamicFragment?.headerItem = ShareItemAdapter()
        // Appends an end-of-list hint once a non-empty list has finished loading
        dynamicFragment?.onItemsLoaded = { datas, config ->
            if (datas.isNotEmpty() && config.loadingState.value == false) {
                datas.add(NotMoreAdapter("呜呜呜～没有其它内容了，快去关注吧！"))
            }
        }
        do_collection_trigger_btn.setOnClickListener {
            it.setBackgroundResource(R.drawable.segment_follow_bg)
            do_follow_trigger_btn.setBackgroundColor(Color.TRANSPARENT)
            switchFragment(attentionFragment)
        }
        do_follow_trigger_btn.setOnClickListener {
            it.setBackgroundResource(R.drawable.segment_follow_bg)
            do_collection_trigger_btn.setBackgroundColor(Color.TRANSPARENT)
            switchFragment(dynamicFragment)
        }
        // Both lists are reloaded on the next tab resume after the current user changes
        loadServer(IAccount::class.java).fetchCurUser().observe(this, Observer {
            needsRefresh = true
        })
        // Runs after both click listeners are set, so the attention list is the first child shown
        // and its button gets the selected background.
        do_collection_trigger_btn.performClick()
    }


}
