/*
 * Hot-comments screen that fetches a batch of comments, shows them in a vertical list ending in a
 * footer, and slowly auto-scrolls while the list is idle. The fetch and the scroll loop both run
 * as coroutines from AppUtils.scopeOf(viewModel). Auto-scroll starts in onStart and stops in
 * onStop; any user scroll stops it, and an idle list restarts it. setupViews triggers the first
 * fetch by clicking the change-batch button.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.zenmerex.BaseTabOptionSimpleFragment
import app.network.Http as ServiceRegistry
import app.analytics.GrowingIoHelper as StatisticsTracker
import com.zenmerex.feature.comment.item.CommentRecyclerSupport
import com.zenmerex.feature.comment.item.FooterItemModel
import com.zenmerex.feature.comment.item.HotCommentItemModel
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.HotCommentApi
import app.recycler.ItemAdapter as ModelAdapter
import app.util.StatusBarUtils
import kotlinx.android.synthetic.main.fragment_hot_comment.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ViewUtils

/**
 * 热评
 */
class HotCommentFragment : BaseTabOptionSimpleFragment() {

    val adapter = ModelAdapter()

    /**
     * Holds at most one scroll loop, because startAutoScroll cancels the old job before launching
     * a new one.
     */
    var autoScrollJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTranslucentStatus(activity)
    }

    override fun onStart() {
        super.onStart()
        startAutoScroll()
    }

    override fun onStop() {
        super.onStop()
        stopAutoScroll()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hot_comment
    }

    override fun onContentViewCreated(view: View?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupViews() {
        title_container.run {
            ViewUtils.setMarginTop(this, StatusBarUtils.getStatusBarHeight(activity))
        }
        back_btn.setOnClickListener { this@HotCommentFragment.activity?.finish() }
        change_batch_btn.setOnClickListener { fetchBatch() }

        CommentRecyclerSupport.setup(content_rv, null)
        content_rv.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        content_rv.adapter = adapter

        // Any non-idle state (dragging or settling) halts the loop, and a return to idle restarts
        // it from the current position.
        content_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startAutoScroll()
                } else {
                    stopAutoScroll()
                }
            }
        })

        // Runs the first fetch through the same path as a user tap.
        change_batch_btn.performClick()

    }

    /**
     * If ec is nonzero it returns early, leaving the list and auto-scroll unchanged. A null data
     * or lists gives an empty list, so only the footer is shown. The footer is added after
     * updateModels so it stays last. The restart is posted to the view and is skipped if the view
     * is gone.
     */
    fun fetchBatch() {
        AppUtils.scopeOf(viewModel).launch {
            val api = ServiceRegistry.getService(HotCommentApi::class.java)
            val response = api.fetchDataFromServer2()

            if (response.ec != 0) {
                return@launch
            }

            stopAutoScroll()

            val list = response.data?.lists?.map { it ->
                HotCommentItemModel(it).apply {
                    setPageSource(StatisticsTracker.getPageSource(this@HotCommentFragment))
                }
            } ?: emptyList()

            adapter.updateModels(list)
            adapter.addModel(FooterItemModel())

            view?.post {
                startAutoScroll()
            }

        }
    }

    /**
     * 开始自动滚动
     */
    fun startAutoScroll() {
        // Stopping first keeps two loops from scrolling at once.
        stopAutoScroll()
        autoScrollJob = AppUtils.scopeOf(viewModel).launch {


            // Each step waits 10 ms and scrolls 1 px, about 100 px/s. The loop ends at the bottom,
            // or on cancellation at delay; Int.MAX_VALUE is only an upper bound.
            for (index in 0 until Int.MAX_VALUE) {

                delay(10L)

                if (!content_rv.canScrollVertically(+1)) {
                    break
                }

                content_rv.scrollBy(0, 1)
            }
        }
    }

    /**
     * Cancels only an active job; the reference is kept, and startAutoScroll overwrites it.
     */
    fun stopAutoScroll() {
        if (autoScrollJob?.isActive == true) {
            autoScrollJob?.cancel()
        }
    }

}
