/*
 * Shows the newest-topic list in a tab, filtered by a content type read from the fragment
 * arguments. onViewCreated puts the topic id into the view model's searchKey and passes the type
 * to handleContentType, which stores it, sets it on the view model, refreshes and registers a
 * callback that scrolls to the top after each load. Every onTabResume pushes the stored type again
 * and refreshes. Card taps are handled only once loadData has added the click binder, and they
 * open PictureDetailActivity with every card's item and the tapped card's index.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.analytics.GrowingIoHelper
import app.chat.switchmap.ContentCardItem
import app.content.label.NewestTopicPage
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.activity.TopicDetailsCommonActivity
import com.zenmerex.router.content.Lists
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NewlyTopicFragment : BaseTabOptionListV2Fragment<NewestTopicPage>() {
    /**
     * Holds "0" until onViewCreated reads the arguments. After that it changes only through
     * handleContentType.
     */
    private var contentType = "0"

    override fun onTabResume() {
        super.onTabResume()
        // Reads the type from the field on every resume, so a type set via handleContentType is kept.
        viewModel.contentType = contentType
        viewModel.refresh()
    }

    override fun getViewModelClass(): Class<out PagingListViewModel> {
        return NewestTopicPage::class.java
    }

    private fun setupItemClick() {
        getAdapter().addBinder(object : CementBinder<ContentCardItem.FeedHolder>(ContentCardItem.FeedHolder::class.java) {
            override fun onBind(viewHolder: ContentCardItem.FeedHolder): View? {
                return viewHolder.itemView
            }

            override fun onClick(view: View, viewHolder: ContentCardItem.FeedHolder, position: Int, rawModel: BaseItem<*>) {
                // Details open before tracking. The cast and the non-null assertion on the next
                // line expect each clicked model to be a ContentCardItem with an item.
                openPictureDetail(position)
                (rawModel as ContentCardItem).item!!.let { feed -> GrowingIoHelper.trackPage("click_content_v1", this@NewlyTopicFragment, feed.track_info) }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key gives an empty search key. If there are no arguments at all, searchKey is
        // left as it was.
        arguments?.getString(TopicDetailsCommonActivity.getTopicIdKey(), "")?.also { snapshot ->
            viewModel.searchKey = snapshot
        }

        // The arguments must be present here. A missing key falls back to "0", which matches the
        // field's default.
        contentType = arguments!!.getString("key_content_type", "0")
        handleContentType(contentType.toString())
    }

    /**
     * Stores the type, switches the content type and reloads. It also registers a callback that runs
     * after each load.
     */
    fun handleContentType(contentType: String) {
        this.contentType = contentType
        viewModel.apply {
            this.contentType = contentType
            refresh()
            // After loading, scroll back to the top once the list has settled
            loadCallback = {
                // Runs in the view's lifecycle scope, so it is skipped or cancelled once this
                // view goes away.
                viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch {
                    delay(100)
                    // Focus is requested after the scroll, so it lands on the list that now shows
                    // its first rows.
                    getRecyclerView().scrollToPosition(0)
                    getRecyclerView().requestFocus()
                }
            }
        }
    }

    override fun loadData() {
        super.loadData()
        // Click handling is wired only here, so taps are not routed through this binder until
        // loadData has run.
        setupItemClick()
    }

    /**
     * 打开图片详情
     */
    private fun openPictureDetail(position: Int) {
        // Collects only ContentCardItem entries whose item is non-null. It maps the adapter
        // position to the index in this filtered list. Example: with dataList [header, cardA,
        // cardB] and position 2, cardA goes in at 0 and cardB is recorded at lists.size = 1, so
        // index is 1. If the tapped row is not such a card, index stays 0.
        val lists = ArrayList<Lists>()
        var index = 0
        getAdapter().dataList.forEachIndexed { i, it ->
            if (it is ContentCardItem) {
                it.item?.let { item ->
                    if (i == position) index = lists.size
                    lists.add(item)
                }
            }
        }
        val intent = Bundle().apply {
            putInt("position", index)
            // The source tag "topic_content_newest" tells the detail screen this came from the
            // newest list. RecommendTopicFragment sends "topic_content_hottest".
            putString("src", "topic_content_newest")
            putString("from_page_name", GrowingIoHelper.getPageName(this@NewlyTopicFragment))
        }
        PictureDetailActivity.launch(intent, lists)
    }

}
