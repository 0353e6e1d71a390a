/*
 * Shows one tab of cloud media in a paging grid and keeps it in step with the enclosing
 * CloudAlbumFragment. The arguments give the media types with their limits and the selection
 * maximum. In onCreateView these values, plus the parent's selected media and current lists, go
 * into CloudMultiMediaViewModel before the base view is created. loadData then sets up the span
 * sizes, a loaded-lists hook that posts preview lists to the ICloudAlbum service, and the scroll
 * coordination between the grid and the parent's AppBarLayout. A favorite selection observed from
 * the same service sets the view model's keyword and refreshes the list.
 */
package com.zenmerex.cloudalbum.view.f

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.cloudalbum.R
import com.zenmerex.cloudalbum.model.CloudAlbumApi
import com.zenmerex.cloudalbum.view.widget.CloudAlbumRecyclerView
import com.zenmerex.router.album.ICloudAlbum
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import app.album.multimedia.CloudMultiMediaViewModel
import app.list.ViewModelCell as EmptyController
import app.list.LoadMoreCell
import app.list.PagingListViewModel

class CloudMultiMediaFragment : BaseTabOptionListV2Fragment<CloudMultiMediaViewModel>() {

    private var mediaList: ArrayList<CloudAlbumApi.Media>? = null
    var lists: Lists? = null
    /**
     * onAttach overwrites this default of 1. Bundle.getInt returns 0 when the key is absent, and
     * the value becomes null only when there are no arguments.
     */
    private var selectCountMax: Int? = 1
    private var appBarExpanded = true
    /**
     * The app bar counts as expanded unless it is fully collapsed. With totalScrollRange 200, an
     * offset of -150 gives 150 < 200, so expanded. An offset of -200 gives false. A null layout
     * counts as range 0, so only offset 0 counts as expanded.
     */
    private val appBarOffsetListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
        appBarExpanded = verticalOffset == 0 || -verticalOffset < (appBarLayout?.totalScrollRange ?: 0)
    }


    override fun getLayoutId(): Int {
        return R.layout.cloud_tellerel_list_layout
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mediaList = arguments?.getParcelableArrayList(mediaListKey)
        selectCountMax = arguments?.getInt(selectCountMaxKey)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        applyInitialState(mediaList)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onTabResume() {
        super.onTabResume()
        // Re-posts the last loaded lists when this tab is shown again, so the preview follows the tab.
        lists?.let { postPrevLists(it) }
    }


    /**
     * Each of these steps re-registers or replaces its hooks, so running loadData again does not
     * stack listeners.
     */
    override fun loadData() {
        super.loadData()
        setupSpanSizeLookup()
        observeLists()
        setupScrollListeners()
    }

    /**
     * Forwards the grid's request to the parent, which decides whether its app bar may expand.
     */
    private fun blockParentAppBar(isCannotRefreshFromTop: Boolean) {
        (parentFragment as? CloudAlbumFragment)?.handleAppBarExpand(isCannotRefreshFromTop)
    }

    private fun setupSpanSizeLookup() {
        // Empty and load-more cells take the whole row
        val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (getAdapter().getItem(position) is EmptyController || getAdapter().getItem(position) is LoadMoreCell) 4 else 1
            }
        }
        (getRecyclerView().layoutManager as? GridLayoutManager)?.spanSizeLookup = spanSizeLookup
    }


    private fun observeLists() {
        // The latest lists are kept so that onTabResume can post them again later.
        viewModel.onLoaded = {
            lists = it
            postPrevLists(it)
        }
    }

    private fun observeFavorite() {
        // The old observer is removed first, so only one observer stays when applyInitialState
        // runs again for a recreated view.
        loadServer(ICloudAlbum::class.java).fetchCloudAlbumSelectFavorite().removeObservers(this)
        loadServer(ICloudAlbum::class.java).fetchCloudAlbumSelectFavorite().observe(this, Observer {
            it?.let {
                // "All" and a missing favorite both map to an empty keyword. An unchanged keyword
                // returns early, so repeated values do not reload the list.
                val selectFavoriteId = if (it.isAll) "" else (it.mFavorite?.id ?: "")
                if (selectFavoriteId == viewModel.keyword) return@let
                viewModel.keyword = selectFavoriteId
                viewModel.refresh()
            }
        })
    }

    /**
     * The grid may ask to clamp its pre-scroll offset only while the app bar is not fully
     * collapsed and nested scrolling is enabled.
     */
    private fun setupScrollListeners() {
        (parentFragment as? CloudAlbumFragment)?.appBarLayout?.let {
            it.removeOnOffsetChangedListener(appBarOffsetListener)
            it.addOnOffsetChangedListener(appBarOffsetListener)
        }
        (getRecyclerView() as? CloudAlbumRecyclerView)?.blockAppBarLayoutExpandedStatus = { blockParentAppBar(it) }
        (getRecyclerView() as? CloudAlbumRecyclerView)?.blockClampPreScrollOffset = {
            appBarExpanded && getRecyclerView().isNestedScrollingEnabled
        }
    }

    private fun applyInitialState(list: ArrayList<CloudAlbumApi.Media>?) {
        list?.run {
            // A single entry fixes the content type of the whole tab.
            if (size == 1) viewModel.contentType = this[0].type
            forEach {
                // Image limits go to mediaCountStyle and video limits to mediaCountType. Other
                // types are ignored, and a later entry of the same type overwrites an earlier one.
                if (it.type == CloudAlbumFragment.imageType()) {
                    viewModel.mediaCountStyle = it.limit
                } else if (it.type == CloudAlbumFragment.videoType()) {
                    viewModel.mediaCountType = it.limit
                }
            }
        }

        (parentFragment as? CloudAlbumFragment)?.selectedMedia?.let { viewModel.mediaList = it }
        (parentFragment as? CloudAlbumFragment)?.currentLists?.let { viewModel.selectedList = it }
        selectCountMax?.let { viewModel.mediaCountFlag = it }
        observeFavorite()
    }


    private fun postPrevLists(lists: Lists) {
        // The flag records whether this fragment was resumed at the moment of posting.
        val prevLists = if (isResumed) ICloudAlbum.PrevLists(true, lists)
        else ICloudAlbum.PrevLists(false, lists)
        loadServer(ICloudAlbum::class.java)
                .fetchCloudAlbumPrevLists()
                .postValue(prevLists)
    }


    /**
     * The listener was added to the parent's app bar, which this fragment does not own, so it is
     * removed here.
     */
    override fun onDestroy() {
        (parentFragment as? CloudAlbumFragment)?.appBarLayout?.removeOnOffsetChangedListener(appBarOffsetListener)
        super.onDestroy()
    }

    override fun getViewModelClass(): Class<out PagingListViewModel> {
        return CloudMultiMediaViewModel::class.java
    }

    /**
     * The keys are exposed so that whoever builds this fragment's arguments uses the same names
     * that onAttach reads.
     */
    companion object ArgKeys {
        private val selectCountMaxKey = "select_count_max_key"
        private val mediaListKey = "show_media_list_key"

        fun getSelectCountMaxKey(): String = selectCountMaxKey

        fun getMediaListKey(): String = mediaListKey
    }
}
