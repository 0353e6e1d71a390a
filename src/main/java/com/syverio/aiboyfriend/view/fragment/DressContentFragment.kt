/*
 * Shows a two-column list of dresses for the category and sub-category held in the fragment
 * arguments, and opens a composite screen when a dress is tapped. Each list load runs
 * fetchDataForServer. That call also passes the response's sub-categories to subCategoriesCallback
 * and renews requestId. The scroll listener compares requestId with the last value it acted on, so
 * it asks for more at most once per completed fetch.
 */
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
import app.util.AppUtils
import app.list.EmptyInfo as EmptyStateParams
import app.navigation.ActivityUtils
import app.list.ListState as ListLoadParams
import app.list.PagedListSource as PageLoader
import app.recycler.BaseItem as ListItem
import app.recycler.binder.CementBinder as ItemClickBinder
import app.util.ResourceUtils as DimensionUtils
import com.syverio.aiboyfriend.view.item.DressItemModel
import com.syverio.aiboyfriend.openDressComposite
import java.util.UUID

class DressContentFragment : BaseTabOptionListFragment() {
  /**
   * Replaced with a fresh random UUID after every fetch, and the scroll listener treats a new
   * value as leave to request the next page.
   */
  var requestId = ""
  var subCategoriesCallback: ((List<AiBoyFriendApi.SubCategories>) -> Unit)? = null

  /**
   * 页面搭建配置说明，可查看 [ListLoadParams]
   */
  override fun getDataStore() = ListLoadParams().apply {
    // The list lays out in this many columns.
    columnCount = 2

    ActivityUtils.loadRepository(this) { fetchDataForServer(this, it) }

    scrollCallback = {
      configureRecyclerView(it)
    }

    config = (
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
        // Float ratio of the visible bottom edge to the whole scroll range: offset 750 plus extent
        // 300 over range 1400 gives 0.75, which triggers a load.
        if (((recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent()) * 1.0f / range) >= 0.75f) {
          // Already fired for this page, so it waits until the next fetch changes requestId.
          if (lastRequestId == requestId) return
          if (recyclerView.childCount > 1) {
            (recyclerView as LoadMoreRecyclerView).onLoadMoreListener.onLoadMore()
            lastRequestId = requestId
          }
        }
      }
    })
  }

  override fun loadData() {
    super.loadData()
    getAdapter().addBinder(
        object : ItemClickBinder<DressItemModel.ViewHolder>(DressItemModel.ViewHolder::class.java) {
          override fun onBind(target: DressItemModel.ViewHolder) = target.itemView

          override fun onClick(
            v: View,
            h: DressItemModel.ViewHolder,
            p: Int,
            model: ListItem<*>
          ) {
            // Stores the tapped dress as JSON in this fragment's own arguments, the same bundle
            // later handed to openDressComposite; nothing opens if arguments is null.
            arguments?.putString("key_dress", Gson().toJson((model as DressItemModel).dress))

            // Hands over every loaded dress in adapter order, skipping items whose dress is null.
            DressCompositeFragment.setDresses(getAdapter().models.filterIsInstance(DressItemModel::class.java).mapNotNull { dressItemModel ->
              dressItemModel.dress
            }.toMutableList())

            arguments?.run { activity?.application?.openDressComposite(this) }
          }
        }
    )
  }

  suspend fun fetchDataForServer(
    config: ListLoadParams,
    scope: PageLoader.LoadType
  ): List<ListItem<*>> {
    val categoryType = arguments?.getString("key_category_type") ?: ""
    val subCategoryType = arguments?.getString("key_sub_category_type") ?: ""
    val api = config.createService(AiBoyFriendApi::class.java)
    val response = api.dressLists(categoryType, subCategoryType)
    val models = mutableListOf<ListItem<*>>()
    // With no data the result is empty and the callback is skipped, but requestId is still renewed
    // below.
    response.data?.let {
      subCategoriesCallback?.invoke(it.sub_categories)
      it.lists?.apply {
        addDressModels(this, models)
      }
    }
    requestId = UUID.randomUUID().toString()

    return models.toList()
  }

  fun addDressModels(
    bannerIdeas: List<AiBoyFriendApi.Dress>,
    models: MutableList<ListItem<*>>
  ) {
    models.addAll(bannerIdeas.map { DressItemModel(it) })
  }

  /** dp_5 between the two columns, and gaps above the rows. */
  class SpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      val position = parent.getChildAdapterPosition(view)
      // Half of dp_5 on each side, so two neighbouring columns end up a full dp_5 apart.
      rect.left = DimensionUtils.getPixelSize(R.dimen.dp_5) / 2
      rect.right = DimensionUtils.getPixelSize(R.dimen.dp_5) / 2
      // Adapter positions 0 and 1 form the first two-column row and get dp_20 above; every other
      // item gets dp_10, including a view with no adapter position.
      if (position == 0 || position == 1) rect?.top = DimensionUtils.getPixelSize(R.dimen.dp_20)
      else rect?.top = DimensionUtils.getPixelSize(R.dimen.dp_10)
    }
  }
}
