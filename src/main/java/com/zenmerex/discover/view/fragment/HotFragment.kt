/*
 * Shows the "home_hot" tab list backed by the sift page provider. Its root view is padded below
 * the status bar plus a top bar. Once loading starts, it registers a view-model callback that
 * shows or hides a newbie-task icon. A click on that icon requires login, then dispatches the
 * task's action scheme.
 */
package com.zenmerex.discover.view.fragment

import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.example.discover.R
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.discover.model.DiscoverApi
import com.zenmerex.router.scheme.SchemeDispatcher
import app.account.binding.requireLogin
import app.discover.sift.SiftPageProvider as HotViewModel
import app.analytics.GrowingIoHelper
import app.list.PagingListViewModel as BaseViewModel
import app.util.ResourceUtils as StatusBarUtils
import kotlinx.android.synthetic.main.fragment_hot_layout.*

class HotFragment : BaseTabOptionListV2Fragment<HotViewModel>() {
    override fun getLayoutId(): Int = R.layout.fragment_hot_layout

    override fun getViewModelClass(): Class<out BaseViewModel> = HotViewModel::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Named in onCreate so the page is tagged before any view or data exists.
        GrowingIoHelper.setPageName2(this, "home_hot")
    }


    override fun loadData() {
        // Padding and the newbie callback are set up after the base class starts loading.
        super.loadData()
        applyTopPadding()
        observeNewBieTask()
    }

    private fun observeNewBieTask() {
        (viewModel as HotViewModel).onNewbieTaskClick = {
            if(it == null){
                // A null task hides the icon.
                iv_new_bie_task.visibility = View.GONE
            }else{
                iv_new_bie_task.visibility = View.VISIBLE
                Glide.with(this)
                    .load(it.icon)
                    .into(iv_new_bie_task)
                // The listener is replaced on every callback, so a click always uses the latest
                // task.
                setNewBieClickListener(it)

            }
        }
    }


    private fun setNewBieClickListener(newBieTask: DiscoverApi.NewBieTask?) {
        iv_new_bie_task.setOnClickListener {
            // A task without an action makes the click a no-op.
            newBieTask?.action?.run {
                requireLogin(this@HotFragment) {
                    SchemeDispatcher.dispatch(this)
                }
            }
        }

    }


    private fun applyTopPadding() {
        // For example, a 63 px status bar plus a 132 px dimension gives 195 px of top padding.
        val h = StatusBarUtils.statusBarHeight(activity) + resources.getDimensionPixelOffset(R.dimen.dp_44)
        view?.apply {
            // Left, right and bottom padding are set to 0, replacing any layout values.
            setPadding(0, h, 0, 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
