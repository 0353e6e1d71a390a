/*
 * Shows the hottest-topic list in a tab and reuses the newest-topic card flow. onViewCreated reads
 * the topic id into searchKey and sets the content type on the view model without refreshing. Each
 * onTabResume sets the type again and reloads. Card taps build the detail list and launch
 * PictureDetailActivity tagged "topic_content_hottest". Unlike the newest list, it registers no
 * load callback, so it does not scroll back to the top after loading.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import android.view.View
import app.analytics.GrowingIoHelper
import app.chat.switchmap.ContentCardItem
import app.content.label.HottestTopicPage
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.activity.TopicDetailsCommonActivity
import com.zenmerex.router.content.Lists

class RecommendTopicFragment : BaseTabOptionListV2Fragment<HottestTopicPage>() {
     /**
      * Filled from the arguments in onViewCreated, then pushed to the view model on every tab
      * resume.
      */
     private var contentType = "0"

    
    override fun onTabResume() {
        super.onTabResume()
        // The type is set before refresh so that the reload is filtered by it.
        viewModel.contentType = this.contentType
        viewModel.refresh()
    }

    override fun getViewModelClass(): Class<out PagingListViewModel> {
        return HottestTopicPage::class.java
    }

    private fun setupItemClick() {
        getAdapter().addBinder(object : CementBinder<ContentCardItem.FeedHolder>(ContentCardItem.FeedHolder::class.java) {
            override fun onBind(viewHolder: ContentCardItem.FeedHolder): View? {
                return viewHolder.itemView
            }

            override fun onClick(view: View, viewHolder: ContentCardItem.FeedHolder, position: Int, rawModel: BaseItem<*>) {
                openPictureDetail(position)
                onItemClicked(rawModel)
            }
        })
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString(TopicDetailsCommonActivity.getTopicIdKey(), "")?.also { snapshot ->
            viewModel.searchKey = snapshot
        }

        // The arguments must be present. A missing key gives "0".
        contentType = arguments!!.getString("key_content_type", "0")
        // Only sets the content type and does not refresh. The refresh comes from onTabResume.
        applyContentType()
    }

    open fun onContentTypeChanged(contentType: String) {
    }

    private fun applyContentType() {
        // Reads the same key with the same default as onViewCreated, so the value matches the
        // contentType field.
        val type = arguments!!.getString("key_content_type", "0")
        viewModel.contentType = type
    }

    /**
     * 打开图片详情
     */
    private fun openPictureDetail(position: Int) {
        // Only ContentCardItem entries with a non-null item are kept. index is the tapped card's
        // place in this filtered list, or 0 if the tapped row is not such a card.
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
            putString("src", "topic_content_hottest")
            putString("from_page_name", GrowingIoHelper.getPageName(this@RecommendTopicFragment))
        }
        PictureDetailActivity.launch(intent, lists)
    }

    override fun loadData() {
        super.loadData()
        // Taps go through this binder only after loadData has run.
        setupItemClick()
    }

    private fun onItemClicked(rawModel: BaseItem<*>) {
    }

}
