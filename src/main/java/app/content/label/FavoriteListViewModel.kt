/*
 * Builds the paging list of followed collections, either for `userId` or for the current user.
 * Each read of `pagingState` creates a new `ListState`. Its loader calls the collection API and
 * reports the server total through `countCallback`. It then wraps each entry in a `FavoriteItem`
 * whose bind listener does nothing. The RecyclerView hook adds a top gap and a vertical linear
 * layout. `userId` must be set before the state is read, since both the request and the
 * empty-state choice use it.
 */
package app.content.label

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagingListViewModel
import app.navigation.loadRepository as loadData
import app.util.ResourceUtils
import binding.mapper.FavoriteItem
import com.example.collection.CollectionApi
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.R

/**
 * 收藏列表
 */
class FavoriteListViewModel : PagingListViewModel() {

    /**
     * Read both when the request is built and when the empty state is picked, so changing it only
     * affects states built afterwards.
     */
    var userId: String? = null

    /**
     * Called from inside the loader on every load whose response carries a total; it is skipped
     * when the result, its data or its total is null.
     */
    var countCallback: ((Int) -> Unit)? = null

    /**
     * A getter, not a stored value: each access builds a separate `ListState` with its own loader
     * closure.
     */
    override val pagingState: ListState get() {
        return ListState().apply {
            // One column.
            this.columnCount = 1
            loadData { repository ->
                val params = mutableMapOf<String, String>().apply {
                    // The key is only added when present, so the map may go out empty.
                    userId?.let { put("user_id", it) }
                }
                val result = createService(CollectionApi::class.java)
                    .getFollowedCollections(params)
                // The total is reported before the items are mapped, so the count arrives even
                // when the list is empty.
                result?.data?.total?.let { total ->
                    countCallback?.invoke(total)
                }
                // A null result or null `lists` reaches the `!!` below and throws
                // `NullPointerException` instead of yielding an empty page.
                result?.data?.lists?.map {
                    FavoriteItem(it, object : FavoriteItem.FavoriteItemListener {
                        override fun onBindItem(
                            holder: FavoriteItem.FavoriteViewHolder,
                            mFavoriteItemController: FavoriteItem
                        ) {
                        }
                    })
                }?.toMutableList()!!
            }
            // Receives the RecyclerView; each call adds one more decoration, so offsets stack if
            // it runs more than once on the same view.
            this.scrollCallback = {
                it.addItemDecoration(
                    TopSpaceDecoration(
                        ResourceUtils.getDimensionPixelSize(
                            R.dimen.dp_15
                        )
                    )
                )
                it.setLayoutManager(LinearLayoutManager(it.context))
            }
            // Picked once when the state is built: viewing one's own favorites shows the master
            // icon, anyone else's the guest icon, with the same text. A null userId sends no
            // user_id, which lists the current user's own, so it counts as one's own.
            this.config = (if (userId == null || userId == loadServer(IAccount::class.java).fetchCurUser().value?.uid) {
                EmptyInfo(
                    R.mipmap.master_status_empty_icon,
                    ResourceUtils.getString(R.string.meteor_not_follow_favorite)
                )
            } else {
                EmptyInfo(
                    R.mipmap.guest_status_empty_icon,
                    ResourceUtils.getString(R.string.meteor_not_follow_favorite)
                )
            })
        }
    }

    /**
     * Gives every row, the first included, the same top offset; with `dp_15` resolved to, say, 45
     * px, each item sits 45 px below the previous one.
     */
    class TopSpaceDecoration(private val topMargin: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            parent.getChildAdapterPosition(view)
            outRect.top = topMargin
        }
    }
}
