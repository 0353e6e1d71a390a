/*
 * A fragment that shows the signed-in user's own favorites, extending the shared user-detail list
 * with a followed-collections mode, a stats footer and its own spacing. loadData must run first:
 * it takes the activity-scoped view model and registers this fragment as the sort and
 * favorite-change service, and onDetach removes both. Changes to the view model's position, to the
 * account, or to a sort, edit or delete all lead to refresh(). Each fresh page passes through
 * onFavoritesLoaded, which adds the footer once and rebuilds the favorite rows.
 */
package com.zenmerex.handsome.view.fragment.userdetail

import android.graphics.Rect
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.chat.switchmap.FavoritesItemController
import app.chat.switchmap.UserStatsItem
import app.content.label.TopicViewState as UserDetailViewModel
import app.image2.UserStore
import app.list.PagedListSource
import app.network.Http
import app.recycler.BaseItem
import app.util.ResourceUtils
import app.navigation.viewModelScope
import binding.mapper.FavoriteItem
import com.example.collection.CollectionApi
import com.example.collection.CollectionApi.RecommendFavorite
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.view.activity.FavoriteDetailSelfActivity
import com.zenmerex.handsome.view.activity.MainActivity
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.collection.IFavoriteSort
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.zenmerex.router.removeServer
import com.yalantis.ucrop.R
import kotlinx.coroutines.launch

class UserDetailFactoriesSelfFragment : UserDetailFactoriesFragment(), IFavoriteChange {

    /**
     * Activity-scoped, so it is shared with the activity's other fragments; it stays null until
     * loadData.
     */
    var selfViewModel: UserDetailViewModel? = null
    /**
     * Created on the first fresh load and added as the footer; later loads reuse the same
     * instance.
     */
    var favoriteAdapter: UserStatsItem? = null
    /**
     * Makes pageCount be set only from the first fresh load, never from later ones.
     */
    var levelInitialized = false
    //排序
    var favoriteSorter: IFavoriteSort = object : IFavoriteSort {
        // A sort request simply reloads; this object is registered in loadData and removed in
        // onDetach.
        override fun doSort() {
            refresh()
        }
    }
    /**
     * LiveData hands its current value to a new observer at once; this flag swallows that first
     * delivery, and since it is never set back, only that one is skipped.
     */
    var skipNextRefresh = true

    private var accountChangeObserver = Observer<Pair<UserLiteModel?, UserLiteModel?>?> {
        // An update without a second user is ignored.
        if (it?.second == null) {
            return@Observer
        }
        // Skip only when the account did not change and the page already shows this user
        if (it?.first?.uid == it?.second?.uid
            && it?.first?.uid == arguments?.getString("userid")
        ) {
            return@Observer
        }
        // The id goes into the arguments before refresh so that the reload sees the new user.
        arguments?.putString("userid", it?.first?.uid)
        refresh()
    }

    override fun onTabResume() {
        super.onTabResume()
        // Tied to this fragment's lifecycle, so the account observer stops when the fragment is
        // destroyed.
        loadServer(this, IAccount::class.java).fetchCurAndPreUser().observe(this, accountChangeObserver)
    }

    override fun onDetach() {
        super.onDetach()
        // Removal uses the same instances that loadData registered.
        removeServer(this, IFavoriteSort::class.java, favoriteSorter)
        removeServer(this, IFavoriteChange::class.java, this)
    }

    override fun loadData() {
        setFavoriteType(1)
        // activity!! throws if the fragment is not attached.
        val viewModel = ViewModelProvider(activity!!)
            .get(UserDetailViewModel::class.java)
        // Assigned before super.loadData(), so any fetch it starts can read position.
        selfViewModel = viewModel
        super.loadData()
        registeServer(this, IFavoriteSort::class.java, favoriteSorter)
        //底部间距
        if (activity is MainActivity) {
            val paddingBottom = getResources().getDimensionPixelOffset(com.yalantis.ucrop.R.dimen.dp_53) //底部导航栏
            getRecyclerView().setPadding(0, 0, 0, paddingBottom)
        }
        //注入监听
        registeServer(this, IFavoriteChange::class.java, this)
        // Each later position change reloads the list, since position decides which source
        // fetchRecommendFavorites uses.
        selfViewModel
            ?.position
            ?.observe(this, Observer {
                if (skipNextRefresh) {
                    skipNextRefresh = false
                    return@Observer
                }
                refresh()
            })
        addOnScrollListener()
    }

    private fun addOnScrollListener() {
        getRecyclerView().addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // True only while scrolling down; scrolling up, or a callback with dy 0, sets it
                // false.
                selfViewModel?.loading?.value = dy > 0
            }
        })
    }

    override suspend fun fetchRecommendFavorites(userId: String?): BaseModel<RecommendFavorite> {
        // Position 0 uses the parent's source; any other value, including a null view model or
        // position, loads the user's followed collections.
        if (selfViewModel?.position?.value == 0) {

            return super.fetchRecommendFavorites(userId)
        } else {
            // A null userId is sent as an empty string, and a missing list becomes an empty list;
            // ec is copied so callers can still check the result code.
            val collectionApi = Http.instance.createService(CollectionApi::class.java)
            val newMap = mapOf(
                "user_id" to (userId ?: ""),
            )


            val collectionListResult =  collectionApi.getFollowedCollections(newMap)

            return BaseModel<RecommendFavorite>().apply {
                data = RecommendFavorite((collectionListResult.data?.lists ?: emptyList()).toMutableList())
                ec = collectionListResult.ec
            }
        }

    }
    /**
     * Offsets for the two-column staggered grid; views without staggered layout params keep the
     * zero offsets set by super.
     */
    class StaggeredSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                val spanIndex = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
                val position = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).viewAdapterPosition
                // The header at adapter position 0 gets no top, left or right spacing.
                if (position == 0) {
                    outRect.top = 0
                    outRect.left = 0
                    outRect.right = 0
                    return
                } else if (position == 1 || position == 2){
                    outRect.top = ResourceUtils.getDimensionPixelSize(R.dimen.dp_1)
                }else{
                    outRect.top = ResourceUtils.getDimensionPixelSize(R.dimen.dp_10)
                }
                // Even spans get 5 on the left and 2.5 on the right, odd spans the reverse, giving
                // 5 at both outer edges and 2.5 + 2.5 = 5 between the columns.
                if (spanIndex % 2 == 0) {
                    outRect.left = ResourceUtils.getDimensionPixelSize(R.dimen.dp_5)
                    outRect.right = ResourceUtils.getDimensionPixelSize(R.dimen.dp_2_5)
                } else {
                    outRect.left = ResourceUtils.getDimensionPixelSize(R.dimen.dp_2_5)
                    outRect.right = ResourceUtils.getDimensionPixelSize(R.dimen.dp_5)
                }
                outRect.bottom = ResourceUtils.getDimensionPixelSize(R.dimen.dp_5)
            }
        }
    }

    /**
     * Spacing for the linear layout; topOffset comes from createOffsetDecoration.
     */
    class TopSpacingDecoration(private val topOffset: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            // 判断当前项是否是头部
            if (parent.getChildAdapterPosition(view) == 0) {
                // 头部不设置 top 值
                outRect.top = 0
                // 设置左右为 0
                outRect.left = 0
                outRect.right = 0
            } else if (parent.getChildAdapterPosition(view) == 1) {
                // Position 1 gets only dp_1, so the first row sits close to the header.
                outRect.top = ResourceUtils.getDimensionPixelSize(R.dimen.dp_1)
            } else {
                // 其他项设置 top 值
                outRect.top = topOffset
            }
        }
    }



    override fun onFavoritesLoaded(type: PagedListSource.LoadType, datas: MutableList<BaseItem<*>>) {
        // Only fresh loads are changed; appended pages pass through as they are.
        if (type == PagedListSource.LoadType.FRESH) {
            if (favoriteAdapter == null) {
                val selfViewmodel = ViewModelProvider(activity!!).get(
                    UserDetailViewModel::class.java)
                favoriteAdapter = UserStatsItem(selfViewmodel)

                getAdapter().addFooter(favoriteAdapter!!)
            }


            if (!levelInitialized) {
                // For example, a first load with 1 item sets 0, and one with 2 or more sets 1;
                // this value then picks the row style passed to createFavoriteItem.
                selfViewModel?.pageCount?.value = if (datas.size < 2) 0 else 1
                levelInitialized = true
            }
            // Each FavoriteItem is rebuilt and all other items are kept; clear plus addAll writes
            // the result back into the caller's list.
            datas.map {
                if (it is FavoriteItem) {
                    createFavoriteItem(it.favorite, selfViewModel?.pageCount?.value == 1)
                } else
                    it
            }.apply {
                datas.clear()
                datas.addAll(this)
            }
        }
    }

    override fun getDetailActivityClass(): Class<out BaseToolbarActivity> {
        return FavoriteDetailSelfActivity::class.java
    }

    override fun createOffsetDecoration(): RecyclerView.ItemDecoration {
        return TopSpacingDecoration(resources.getDimensionPixelOffset(R.dimen.dp_30))
    }

    override fun createStaggeredDecoration(): RecyclerView.ItemDecoration {
        return StaggeredSpacingDecoration()
    }

    override fun applyLayoutManager(staggeredLayout: Boolean) {
        super.applyLayoutManager(staggeredLayout)
        // Stores the chosen style before the footer is redrawn.
        UserStore.currentStore?.putBoolean("is_small_style", staggeredLayout)
        favoriteAdapter?.also {
            (view ?: return)?.post(AdapterRefreshTask(it, this))
        }
    }

    override suspend fun changed(favoriteId: String, type: IFavoriteChange.Type) {
        if (type == IFavoriteChange.Type.EDIT) {
            // Runs in the inherited viewModel's scope, so this function returns before the update
            // is done.
            viewModel.viewModelScope.launch {
                val originFavorite =
                    getAdapter().models.filterIsInstance<FavoriteItem>()
                        .firstOrNull {
                            it.favorite?.id == favoriteId
                        }
                if (originFavorite != null) {
                    val newFavorite = Http.instance.createService(CollectionApi::class.java)
                        .getCollectionInfo(favoriteId).data?.collection
                    if (newFavorite != null) {
                        originFavorite.favorite = newFavorite
                        getAdapter().updateItem(originFavorite)
                    }
                }
                val originFollowedFavorite =
                    getAdapter().models.filterIsInstance<FavoritesItemController>()
                        .firstOrNull {
                            it.favorite?.id == favoriteId
                        }
                if (originFollowedFavorite != null) {
                    val newFavorite = Http.instance.createService(CollectionApi::class.java)
                        .getCollectionInfo(favoriteId).data?.collection
                    if (newFavorite != null) {
                        originFollowedFavorite.favorite = newFavorite
                        getAdapter().updateItem(originFollowedFavorite)
                    }
                }
            }
        }
        // A delete reloads the whole list; any other type besides EDIT is ignored.
        if (type == IFavoriteChange.Type.DELETE) {

            viewModel.viewModelScope.launch {
                refresh()
            }
        }
    }

    override suspend fun cooperatorChanged(
        from: String,
        favoriteId: String,
        favoriteName: String,
        type: IFavoriteChange.Type
    ) {
        // Every cooperator change reloads the list, whatever its arguments.
        viewModel.viewModelScope.launch {
            refresh()
        }
    }

}
