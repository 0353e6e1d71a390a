package com.syverio.aiboyfriend.view.fragment

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.base.R
import com.zenmerex.ui.LoadMoreRecyclerView
import lib.core.AppUtils
import lib.core.page.EmptyStateParams
import lib.core.page.ListLoadParams
import lib.core.page.PageLoader
import lib.core.view.list.ListItem
import lib.core.view.list.decoration.ItemSpacingDecoration
import lib.core.view.list.event.ItemClickBinder
import lib.helper.ui.DimensionUtils
import lib.module.app.view.item.DressItemModel
import unnamed.openDressComposite
import java.util.UUID

class DressContentFragment : BaseTabOptionListFragment() {
  var requestId = ""
  var subCategoriesCallback: ((List<AiBoyFriendApi.SubCategories>) -> Unit)? = null

  /**
   * 页面搭建配置说明，可查看 [ListLoadParams]
   */
  override fun createPageConfig() = ListLoadParams().apply {
    setSpanCount(2)

    AppUtils.setLoadAction(this) { fetchDataForServer(this, it) }

    setupRecyclerView {
      configureRecyclerView(it)
    }

    setEmptyState(
        EmptyStateParams(
            R.mipmap.meteor_err_icon,
            "暂时没有相关内容～"
        )
    )
  }

  fun configureRecyclerView(recyclerView: RecyclerView) {
    recyclerView.setBackgroundColor(Color.WHITE)
    recyclerView.addItemDecoration(SpacingDecoration())
    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      private var lastRequestId = ""

      // 滑动超过 75% 时预加载下一页，每次请求只触发一次
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val range = recyclerView.computeVerticalScrollRange()
        // Preloads once the visible bottom reaches 75% of the scroll range, e.g. offset 600 +
        // extent 900 = 1500 of a 2000 range. A range of 0 gives NaN or infinity, and only NaN
        // fails the check.
        if (((recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent()) * 1.0f / range) >= 0.75f) {
          // requestId changes only when a fetch finishes, so each loaded page triggers at most one
          // preload.
          if (lastRequestId == requestId) return
          if (recyclerView.childCount > 1) {
            (recyclerView as LoadMoreRecyclerView).onLoadMoreListener.onLoadMore()
            lastRequestId = requestId
          }
        }
      }
    })
  }

  override fun setupAdapterListeners() {
    super.setupAdapterListeners()
    adapter.addItemClickBinder(
        object : ItemClickBinder<DressItemModel.ViewHolder>(DressItemModel.ViewHolder::class.java) {
          override fun getClickView(target: DressItemModel.ViewHolder) = target.itemView

          override fun onItemClick(
            v: View,
            h: DressItemModel.ViewHolder,
            p: Int,
            model: ListItem<*>
          ) {
            // Writes the tapped dress as JSON into this fragment's own arguments. The whole bundle
            // is then handed on below.
            arguments?.putString("key_dress", Gson().toJson((model as DressItemModel).dress))

            // Shares every dress loaded so far, skipping items whose dress is null.
            DressCompositeFragment.dresses = adapter.models.filterIsInstance(DressItemModel::class.java).mapNotNull { dressItemModel ->
              dressItemModel.dress
            }

            arguments?.run { activity?.application?.openDressComposite(this) }
          }
        }
    )
  }

  suspend fun fetchDataForServer(
    config: ListLoadParams,
    scope: PageLoader.LoadScope
  ): List<ListItem<*>> {
    // Missing arguments are sent as empty strings.
    val categoryType = arguments?.getString("key_category_type") ?: ""
    val subCategoryType = arguments?.getString("key_sub_category_type") ?: ""
    val api = config.createApi(AiBoyFriendApi::class.java)
    val response = api.dressLists(categoryType, subCategoryType)
    val models = mutableListOf<ListItem<*>>()
    response.data?.let {
      // Runs on every page load, including empty pages, so the receiver decides whether to use it.
      subCategoriesCallback?.invoke(it.sub_categories)
      it.lists?.apply {
        addDressModels(this, models)
      }
    }
    // A new id re-arms the scroll preload for the next page.
    requestId = UUID.randomUUID().toString()

    return models.toList()
  }

  fun addDressModels(
    bannerIdeas: List<AiBoyFriendApi.Dress>,
    models: MutableList<ListItem<*>>
  ) {
    models.addAll(bannerIdeas.map { DressItemModel(it) })
  }

  class SpacingDecoration : ItemSpacingDecoration(DimensionUtils.getPixelSize(
          R.dimen.dp_5), 2) {
    override fun getItemOffsets(
      position: Int,
      spanCount: Int,
      rect: Rect?
    ) {
      // With two columns, positions 0 and 1 form the first row and get the larger top gap.
      if (position == 0 || position == 1) rect?.top = DimensionUtils.getPixelSize(R.dimen.dp_20)
      else rect?.top = DimensionUtils.getPixelSize(R.dimen.dp_10)
    }
  }
}
