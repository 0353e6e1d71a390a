/*
 * Shows a user's collected content as a two-column staggered card list, loaded page by page from
 * the collection API for the "userid" and "key_content_type" arguments. getDataStore builds the
 * list state: the loader, the spacing decoration, and an empty-state message that depends on
 * whether the user is the current account. Each load stores the paging cursors in fields.
 * loadData's click handler passes those cursors, every loaded card and a repository for further
 * pages to PictureDetailActivity. A mode shared through the activity sets position and refreshes
 * the list, so later requests use it.
 */
package com.zenmerex.handsome.view.fragment.userdetail

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.util.ResourceUtils
import app.analytics.GrowingIoHelper
import app.content.label.TopicViewState
import app.chat.switchmap.ContentCardItem
import app.list.ContentListLoader
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource
import app.navigation.loadRepository
import app.recycler.BaseItem
import app.sections.decor.StaggeredSpacingDecoration
import app.recycler.binder.CementBinder
import com.example.collection.CollectionApi
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.content.Collect
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.R

open class UserDetailContentFragment : BaseTabOptionListFragment() {

    /**
     * Sent as the position parameter of every collection request; only the observed mode changes
     * it, starting from 0.
     */
    var position = 0
    /**
     * These three cursors are overwritten on each load that returns data, so they describe the
     * latest page and are what the detail screen receives.
     */
    var nextOffset = 0L
    var lastScore = 0L
    var hasNext = false

    override fun getDataStore(): ListState {
        val state = ListState()
        state.columnCount = 2
        // Adds 5dp spacing over 2 spans, matching columnCount.
        state.scrollCallback = {
            it.addItemDecoration(
                ContentSpacingDecoration(
                    resources.getDimensionPixelSize(R.dimen.dp_5),
                    2
                )
            )
        }
        state.loadRepository { loadType ->
            val uid = arguments!!.getString("userid")!!
            val key = arguments!!.getInt(
                "key_content_type", 1
            )
            val result =
                state.createService(CollectionApi::class.java)
                    .getCollectedList(contentType = key, uid = uid, position = position)
            // When the response has no data the cursors keep their previous values.
            result.data?.let {
                nextOffset = it.next_offset
                lastScore = it.last_score
                hasNext = it.has_next
            }
            val items: MutableList<ContentCardItem> = ArrayList()
            // A null lists field leaves items empty; each card gets 15dp spacing and reports
            // show_content_v1 with content_show_type "0" whenever it is bound.
            result.data!!.lists?.mapTo(items) { item ->
                ContentCardItem(
                    item,
                    spacing = ResourceUtils.getDimensionPixelSize(R.dimen.dp_15),
                    onBound = { _, data ->
                        GrowingIoHelper.trackPage(
                            "show_content_v1",
                            this,
                            data?.track_info,
                            mapOf("content_show_type" to "0")
                        )
                    },
                )
            }
            // Subclasses can post-process each page here; the base version returns it unchanged.
            filterItems(items.toMutableList(), loadType)
        }
        // Equal ids choose the own-content icon and text, otherwise the guest variant; if the
        // current user is not yet loaded, s2 is null and the guest variant is used unless the
        // argument is also null.
        val s1 = arguments?.getString("userid")
        val s2 = state.loadServer(IAccount::class.java).fetchCurUser().value?.uid
        state.config =
            if (s1 == s2) EmptyInfo(
                R.mipmap.master_status_empty_icon,
                ResourceUtils.getString(R.string.meteor_empty_self_content)
            ) else EmptyInfo(
                R.mipmap.guest_status_empty_icon,
                ResourceUtils.getString(R.string.meteor_empty_other_favorite)
            )
        return state
    }

    open fun filterItems(
        items: List<BaseItem<*>>,
        loadType: PagedListSource.LoadType
    ): List<BaseItem<*>> {
        return items
    }


    override fun loadData() {
        super.loadData()

        // Binds clicks to the whole item view of every FeedHolder.
        getAdapter().addEventHook(object : CementBinder<ContentCardItem.FeedHolder>(ContentCardItem.FeedHolder::class.java) {
            override fun onBind(viewHolder: ContentCardItem.FeedHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(
                itemView: View,
                viewHolder: ContentCardItem.FeedHolder,
                clickedPosition: Int,
                rawModel: BaseItem<*>
            ) {
                // Builds the handed-over list from card models only, in adapter order, so
                // clickedPosition is used as an index into it.
                getAdapter()
                    .models
                    .filterIsInstance<ContentCardItem>()
                    .map {
                        it.item!!
                    }
                    .apply {
                        // Items without a collection get the placeholder Collect("-1", ""), which
                        // changes the shared item objects themselves.
                        forEach {
                            if (it!!.collection == null) {
                                it.collection = Collect("-1", "")
                            }
                        }
                    }.let {
                        val args = arguments!!
                        val uid = args.getString("userid")!!
                        val contentType = args.getInt("key_content_type", 1)
                        // The repository is fixed to the uid, type and position current at click
                        // time.
                        PictureDetailActivity.launch(
                            Bundle().apply {
                                putInt("position", clickedPosition)
                                putBoolean("has_next", hasNext)
                                putLong("last_score", lastScore)
                                putLong("next_offset", nextOffset)
                                putString("from_page_name", GrowingIoHelper.getPageName(this@UserDetailContentFragment))
                            },
                            it,
                            UserDetailListRepository(uid, contentType, position)
                        )
                    }

                val data = (rawModel as ContentCardItem).item!!
                GrowingIoHelper.trackPage("click_content_v1", this@UserDetailContentFragment, data.track_info)
            }
        })
        // Scoped to the host activity, so sibling fragments observing TopicViewState see the same
        // mode.
        val mode = ViewModelProvider(activity!!).get(TopicViewState::class.java).mode

        mode.observe(this, object : Observer<Int> {
            override fun onChanged(integer: Int) {
                // Refreshes only on a real change; an emission of 0 while position is still 0
                // causes no reload.
                if (this@UserDetailContentFragment.position != integer) {
                    this@UserDetailContentFragment.position = integer
                    refresh()
                }
            }
        })
    }

    /**
     * Loader for the detail screen that repeats the fragment's request without cursors, so each
     * call asks for the same first page.
     */
    class UserDetailListRepository(
        private val uid: String,
        private val contentType: Int,
        private val position: Int,
    ) :
        ContentListLoader {
        /**
         * A null listState, a missing service result or missing data all yield an empty list.
         */
        override suspend fun load(listState: ListState?): List<Lists> {
            val result = listState?.createService(CollectionApi::class.java)
                ?.getCollectedList(contentType = contentType, uid = uid, position = position)
            result?.data?.let {
                // No service, no data or no lists gives an empty list.
                return it.lists?.toMutableList() ?: arrayListOf()
            }
            return arrayListOf()
        }
    }

    /**
     * Called after the top offset is set and before bottom is reset to 0, so only top, left and
     * right changes made here survive.
     */
    open fun applyExtraOffsets(index: Int, spanIndex: Int, rect: Rect?) {}

    inner class ContentSpacingDecoration(spacing: Int, spanCount: Int) :
        StaggeredSpacingDecoration(spacing, spanCount) {

        override fun applyOffsets(
            index: Int,
            spanIndex: Int,
            rect: Rect?
        ) {

            // Indices 0 and 1 form the first row of the two columns, so both get 30dp on top;
            // every later card gets 10dp.
            when (index) {
                0, 1 -> rect?.top = ResourceUtils.getDimensionPixelSize(R.dimen.dp_30)
                else -> rect?.top = ResourceUtils.getDimensionPixelSize(R.dimen.dp_10)
            }
            applyExtraOffsets(index, spanIndex, rect)
            rect?.bottom = 0
            // Only the last card of a list with more than one card and no next page gets 30dp
            // below it; for example, 5 cards with hasNext false give index 4 a 30dp bottom.
            if (index == getAdapter().itemCount - 1) { // last
                if (getAdapter().itemCount > 1 && !hasNext) {
                    rect?.bottom = resources.getDimensionPixelOffset(R.dimen.dp_30)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
