/*
 * Shows a paged list of featured videos, backed by the view model imported as
 * EmptyFeaturesProvider, and routes taps on its cards to other screens through router services.
 * loadData names the page for analytics and registers four click binders on the same holder type,
 * each on a different child view. The card opens the content viewer with every loaded video, the
 * avatar and name open the author's page, and the topic label opens the first topic. The companion
 * starts this fragment inside CommonShowFmActivity with a navigation title.
 */
package com.zenmerex.discover.view.fragment

import android.content.Intent
import android.view.View
import app.util.ResourceUtils
import app.analytics.GrowingIoHelper
import app.list.PagingListViewModel
import app.discover.cards.SiftVideoItem
import app.discover.sift.SiftVideoViewModel as EmptyFeaturesProvider
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.navigation.ActivityUtils.startVisibleActivityWithIntent
import com.example.discover.R
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.content.IContent
import com.zenmerex.router.content.ITopic
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer

class SiftVideoFragment : BaseTabOptionListV2Fragment<EmptyFeaturesProvider>() {

    override fun getViewModelClass(): Class<out PagingListViewModel> =
        EmptyFeaturesProvider::class.java

    override fun loadData() {
        super.loadData()
        GrowingIoHelper.setPageName2(this, "featured_videos")
        bindItemClicks()
    }

    fun bindItemClicks() {
        // Each binder returns the child view whose clicks it handles; this one takes the whole
        // card.
        getAdapter().register(object : CementBinder<SiftVideoItem.SiftVideoHolder>(SiftVideoItem.SiftVideoHolder::class.java) {
            override fun onBind(holder: SiftVideoItem.SiftVideoHolder): View {
                return holder.itemView
            }

            override fun onClick(view: View, holder: SiftVideoItem.SiftVideoHolder, position: Int, item: BaseItem<*>) {
                openContentInfoPage(position)
            }
        })
        // The avatar and name binders both call openAuthorPage, so either tap leads to the same
        // author page.
        getAdapter().register(object : CementBinder<SiftVideoItem.SiftVideoHolder>(SiftVideoItem.SiftVideoHolder::class.java) {
            override fun onBind(holder: SiftVideoItem.SiftVideoHolder): View {
                return holder.avatarView
            }

            override fun onClick(view: View, holder: SiftVideoItem.SiftVideoHolder, position: Int, item: BaseItem<*>) {
                openAuthorPage(item)
            }
        })
        getAdapter().register(object : CementBinder<SiftVideoItem.SiftVideoHolder>(SiftVideoItem.SiftVideoHolder::class.java) {
            override fun onBind(holder: SiftVideoItem.SiftVideoHolder): View {
                return holder.nameView
            }

            override fun onClick(view: View, holder: SiftVideoItem.SiftVideoHolder, position: Int, item: BaseItem<*>) {
                openAuthorPage(item)
            }
        })
        getAdapter().register(object : CementBinder<SiftVideoItem.SiftVideoHolder>(SiftVideoItem.SiftVideoHolder::class.java) {
            override fun onBind(holder: SiftVideoItem.SiftVideoHolder): View {
                return holder.topicLabelView
            }

            override fun onClick(view: View, holder: SiftVideoItem.SiftVideoHolder, position: Int, item: BaseItem<*>) {
                openTopicDetails(item)
            }
        })
    }

    companion object {

        /**
         * Launches the generic host activity, naming by class which fragment it should show and
         * passing the title string to display.
         */
        fun startFeatureVideoPage() {
            startVisibleActivityWithIntent(
                this,
                CommonShowFmActivity::class.java,
                Intent().apply {
                    putExtra("fragment_name", SiftVideoFragment::class.java.name)
                    putExtra(
                        "navigation_title",
                        ResourceUtils.getString(R.string.meteor_feature_video)
                    )
                }
            )
        }
    }

    /**
     * Collects the non-null list of each SiftVideoItem in adapter order and finds where the
     * clicked one lands. For models [header, A, B with null list, C] and position 3, the result is
     * [A, C] with listPosition 1. If the clicked model has no list, listPosition keeps the raw
     * adapter position.
     */
    fun openContentInfoPage(position: Int) {
        val listsList = ArrayList<Lists>()
        var listPosition = position
        for ((index, item) in getAdapter().models.withIndex()) {
            if (item is SiftVideoItem) {
                item.list?.let {
                    // Read before the add, size is the index this entry is about to take.
                    if (index == position) listPosition = listsList.size
                    listsList.add(it)
                }
            }
        }
        // The adapter position is mapped to the clicked entry's index in the collected list.
        loadServer(this, IContent::class.java).skipContentInfoPage(
            listPosition,
            listsList,
            GrowingIoHelper.getPageName(this)
        )
    }

    /**
     * Nothing opens when the item is another type or has no author_id.
     */
    fun openAuthorPage(item: BaseItem<*>?) {
        if (item is SiftVideoItem) {
            item.list.author_id?.let {
                loadServer(this, IUserInfo::class.java).skipPage(it)
            }
        }
    }

    /**
     * Only the first topic is used; a non-video item, a null or empty topic list, or a null first
     * entry ends the call.
     */
    fun openTopicDetails(rawModel: BaseItem<*>) {
        if (rawModel !is SiftVideoItem) {
            return
        }
        val topics = rawModel.list.topics
        if (topics.isNullOrEmpty()) {
            return
        }
        val topic = topics[0] ?: return
        loadServer(this, ITopic::class.java).startTopicDetails(topic.topic_id)
    }

}
