/*
 * Supplies the paging list state for the discover feed: a single-column list whose loader calls
 * the discover API, turns the response into section items and favorite cards, and passes the
 * newbie task from fresh loads to an optional callback. The recycler gets a vertical linear
 * layout, bottom padding and a decoration that spaces items by adapter position. pagingState is a
 * getter, so every read builds a new ListState with a new loader. onNewbieTaskClick is read only
 * when a load runs, so it can be assigned after the state is taken.
 */
package app.discover.sift

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.discover.cards.BannerController
import app.discover.cards.FavoriteTipsItem
import app.discover.cards.HotTopicsController
import app.discover.cards.RecommendController
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource.LoadType
import app.list.PagingListViewModel
import app.navigation.ActivityUtils
import app.navigation.loadRepository
import app.recycler.BaseItem
import app.util.AppContextHolder
import app.util.ResourceUtils
import binding.mapper.FavoriteItem
import com.example.discover.R
import com.zenmerex.discover.model.DiscoverApi

class SiftPageProvider : PagingListViewModel() {
    override val pagingState: ListState get() {
        return ListState().apply {
            columnCount = 1
            // Every load fetches the full discover info. A FRESH load builds the sections in a fixed
            // order: banner, widgets, hot spots, then favorites; later loads add favorites only. A
            // section that is null or empty is left out. SpacingDecoration gives adapter positions 0
            // and 1 their own top offsets, so reordering sections changes which items get them.
            loadRepository { loadType ->
                val resultList = mutableListOf<BaseItem<*>>()
                // A service is created on each load, and the response and its data are treated as
                // possibly null. A null response yields an empty result list.
                val repository = createService(DiscoverApi::class.java)
                val response = repository.fetchDiscoverInfo()


                if (loadType == LoadType.FRESH) {
                //banner
                response?.data?.banners?.takeIf {
                    it.isNotEmpty()
                }?.run {
                    resultList.add(BannerController(this))
                }

                response?.data?.widgets?.takeIf {
                    it.isNotEmpty()
                }?.run {
                    resultList.add(RecommendController(this))
                }

                // 热点话题
                response?.data?.hot_spots?.takeIf {
                    it.isNotEmpty()
                }?.run {
                    resultList.add(HotTopicsController(this))
                }
                }

                //收藏
                response?.data?.lists?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    ActivityUtils.logObject("--------isHasFavoriteTitle------$loadType")
                    // The favorites header is added only on a fresh load, so later pages append
                    // cards directly after the previous page. It also appears only when lists is
                    // non-empty, so an empty favorites response produces no header.
                    if (loadType == LoadType.FRESH) {
                        resultList.add(FavoriteTipsItem(ResourceUtils.getString(R.string.meteor_collect_selected), ResourceUtils.getDimensionPixelSize(R.dimen.dp_14)))
                    }
                    it.forEach { list ->
                        resultList.add(FavoriteItem(list))
                    }
                }

                //新手任务
                if (loadType == LoadType.FRESH) {
                    // Called only on fresh loads, and called with null when the response, its data
                    // or newbie_task is missing, so listeners must accept null.
                    onNewbieTaskClick?.invoke(response?.data?.newbie_task)
                }
                resultList
            }
            scrollCallback = ConfigureRecyclerLambda
            config = EmptyInfo(emptyInfo = ResourceUtils.getString(R.string.meteor_empty_not_discover))
        }
    }


    //刷新时回调新手任务
    var onNewbieTaskClick: ((newbie: DiscoverApi.NewBieTask?) -> Unit)? = null

    private object ConfigureRecyclerLambda : (RecyclerView) -> Unit {
        override fun invoke(recycler: RecyclerView) {
            recycler.apply {
                layoutManager = LinearLayoutManager(AppContextHolder.getAppContext())

                // Only the bottom edge is padded, by 53dp in pixels, so the last card stops that
                // far above the list's bottom edge when scrolled to the end.
                setPadding(
                        0,
                        0,
                        0,
                        ResourceUtils.getDimensionPixelSize(R.dimen.dp_53))
                addItemDecoration(SpacingDecoration(
                        ResourceUtils.getDimensionPixelSize(R.dimen.dp_15))
                )
            }
        }
    }


    /**
     * Offsets follow the view's current adapter position: 10dp above position 0, 20dp above
     * position 1, and the constructor's topSpacing above every later item. Only the top edge is
     * set. A view being removed reports NO_POSITION (-1) from getChildAdapterPosition, so it falls
     * to the else branch and gets topSpacing.
     */
    private class SpacingDecoration(private val topSpacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            val position = parent.getChildAdapterPosition(view)
            when (position) {
                0 -> {
                    outRect.top = ResourceUtils.getDimensionPixelSize(R.dimen.dp_10)
                }
                1 -> {
                    outRect.top = ResourceUtils.getDimensionPixelSize(R.dimen.dp_20)
                }
                else -> {
                    outRect.top = this.topSpacing
                }
            }
        }
    }
}
