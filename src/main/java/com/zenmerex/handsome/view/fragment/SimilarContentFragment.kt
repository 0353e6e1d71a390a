/*
 * Shows content similar to one item in a paged list, with a header of related collections whose
 * tabs switch between content types. Arguments are read in onAttach and copied into the
 * SimilarContentViewModel in onViewCreated. Each time the view model emits a new header adapter,
 * the header is replaced, the list scrolls to the top, and a fresh scroll listener and tab
 * listener are bound to it. The scroll listener reports a visibility flag and a title through
 * callback. A tap on a content card opens PictureDetailActivity with all loaded cards and sends a
 * click event.
 */
package com.zenmerex.handsome.view.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.router.content.Lists
import app.list.PagingListViewModel
import app.content.label.SimilarContentViewModel
import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.SimilarFavoritesAdapter
import app.analytics.GrowingIoHelper
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.util.ResourceUtils as UIUtils

class SimilarContentFragment : BaseTabOptionListV2Fragment<SimilarContentViewModel>() {

  private var contentId: String? = null
  private var contentUrl: String? = null
  /**
   * Receives (show, title) from the scroll listener; it is public so the host can set it, and
   * reports are dropped while it is null.
   */
  var callback: ((Boolean, String) -> Unit)? = null
  /**
   * Index of the selected header tab, kept only to pick the source name passed to the detail page.
   */
  private var tabIndex = 0
  /**
   * Holds the current scroll listener so it can be removed before a new one is added.
   */
  private var scrollListener: RecyclerView.OnScrollListener? = null
  override fun getViewModelClass(): Class<out PagingListViewModel> {
    return SimilarContentViewModel::class.java
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    readArguments()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    loadInitialData()
  }

  override fun loadData() {
    super.loadData()
    GrowingIoHelper.setPageName2(this, "content_similar")
    observeData()
    bindAdapterClick()
  }

  /**
   * 0 and 1 map to their own names; any other index, negatives included, maps to the video source.
   */
  private fun getSourceName(i: Int): String {
    val source = when (i) {
      0 -> {
        "similar_page_all"
      }
      1 -> {
        "similar_page_image"
      }
      else -> {
        "similar_page_video"
      }
    }
    return source
  }

  private fun readArguments() {
    // With arguments present, a missing key gives an empty string; with no arguments both fields
    // stay null and loadInitialData skips them.
    contentId = arguments?.getString("extra_content_id", "")
    contentUrl = arguments?.getString("extra_content_url", "")
  }

  @SuppressLint("FragmentLiveDataObserve")
  private fun observeData() {
    // Observes with the fragment itself as lifecycle owner; each emission removes the old header
    // before adding the new one, so only one header is shown.
    viewModel.relatedCollectionLiveData.observe(this, Observer<SimilarFavoritesAdapter> {
      getAdapter().removeHeaders()
      getAdapter().addHeader(it)
      getRecyclerView().scrollToPosition(0)
      // The listener is rebuilt here because its header size comes from this emission's favorites.
      setupScrollListener(it)
      bindPageIndex(it)
    })
  }

  private fun bindPageIndex(similarFavoritesAdapter: SimilarFavoritesAdapter?) {
    // Choosing a tab stores the index for getSourceName, changes the view model's page type and
    // reloads the list for that type.
    similarFavoritesAdapter?.setOnSelectedListener {
      tabIndex = it
      viewModel.pageType = it
      viewModel.refresh()
    }
  }

  private fun setupScrollListener(adapter: SimilarFavoritesAdapter) {
    val relateCollections = adapter.favorites?.lists
    // Number of related collections: 0 when the list is null or empty, which selects the simpler
    // dp_40 branch in onScrolled.
    val isHeadSize = if (relateCollections.isNullOrEmpty()) 0 else adapter.favorites?.lists!!.size
    // Reports the title to show, depending on how far the list has been scrolled
    scrollListener?.let { getRecyclerView().removeOnScrollListener(it) }
    getRecyclerView().addOnScrollListener(object : RecyclerView.OnScrollListener() {
      // Sum of every dy seen by this listener, tracking scroll offset from where the listener was
      // attached; it can go negative.
      var totalDy = 0

      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
      }

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        totalDy += dy
        // With a header there are bands at dp_30 and dp_280. Example with thresholds of 90 and 840
        // px: a total of 50 (or exactly 90) sends (false, ""). 500 sends true with the count
        // title, 900 sends true with the fixed title, and a negative total sends nothing. Exactly
        // 840 still falls in the count band.
        if (isHeadSize != 0) {
          if (totalDy < 0 || UIUtils.getDimensionPixelSize(R.dimen.dp_30) < totalDy) {
            if (UIUtils.getDimensionPixelSize(
                  R.dimen.dp_30
              ) > totalDy || UIUtils.getDimensionPixelSize(R.dimen.dp_280) < totalDy) {
              if (totalDy >= UIUtils.getDimensionPixelSize(R.dimen.dp_280)) {
                callback?.invoke(true, "相似内容")
              }
            } else {
              val similarFavoritesNum =
                UIUtils.getString(R.string.similar_favorites_num, isHeadSize)
              callback?.invoke(true, similarFavoritesNum)
            }
          } else {
            callback?.invoke(false, "")
          }
        } else {
          // Without a header there is one threshold. Totals from 0 up to dp_40 send (false, ""),
          // larger totals send true with the fixed title, and negative totals send nothing.
          if ((totalDy < 0 || UIUtils.getDimensionPixelSize(R.dimen.dp_40) < totalDy)) {
            if (totalDy >= UIUtils.getDimensionPixelSize(R.dimen.dp_40)) {
              callback?.invoke(true, "相似内容")
            }
          } else {
            callback?.invoke(false, "")
          }
        }
      }
    }.also { scrollListener = it })
  }

  private fun bindAdapterClick() {
    getAdapter().registerBinder(object :
      CementBinder<ContentCardItem.FeedHolder>(ContentCardItem.FeedHolder::class.java) {
      override fun onBind(viewHolder: ContentCardItem.FeedHolder): View {
        return viewHolder.itemView
      }

      override fun onClick(
        view: View,
        viewHolder: ContentCardItem.FeedHolder,
        position: Int,
        rawModel: BaseItem<*>
      ) {
        // Only content cards react; the detail page is opened before the click is handled for the
        // page type.
        if (rawModel is ContentCardItem) {
          openDetailPage(position)
          onSimilarItemClick(rawModel)
        }
      }
    })
  }


  private fun onSimilarItemClick(rawModel: BaseItem<*>) {
    if (rawModel is ContentCardItem) {
      viewModel.pageNameForType(viewModel.pageType)
    }
  }

  private fun openDetailPage(
    position: Int
  ) {
    // Position 0 is never opened, and later positions are shifted down by one, so adapter position
    // 3 becomes index 2 in contentList.
    if (position == 0) return
    val realPosition = position - 1
    val contentList = mutableListOf<Lists>()
    // Collects every loaded ContentCardItem with a non-null item, in adapter order, so the detail
    // page can page through them.
    getAdapter().dataList.forEach {
      if (it is ContentCardItem) {
        it.item?.let { content ->
          contentList.add(content)
        }
      }
    }
    val bundle = Bundle()
    bundle.putInt("position", realPosition)
    bundle.putString("src", getSourceName(tabIndex))
    bundle.putString("from_page_name", GrowingIoHelper.getPageName(this))
    PictureDetailActivity.launch(bundle, contentList)
    // The click event carries the tracking info of the card at the same shifted index.
    GrowingIoHelper.trackPage("click_content_v1", this, contentList[realPosition].track_info)
  }

  private fun loadInitialData() {
    // Runs in onViewCreated, after onAttach has read the arguments; null fields leave the view
    // model's values as they are.
    contentId?.let { viewModel.contentId = it }
    contentUrl?.let { viewModel.coverUrl = it }
    // Page size for the view model's requests, passed as a string.
    viewModel.limit = "25"
  }


}
