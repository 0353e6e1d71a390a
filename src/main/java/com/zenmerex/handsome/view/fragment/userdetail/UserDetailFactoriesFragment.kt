/*
 * Loads a user's favorites, plus recommended ones, into a paged list and shows them either as a
 * one-column list or as a two-column staggered grid. getDataStore's loader works out a user id,
 * fetches through fetchRecommendFavorites and turns the response into FavoriteItem rows, with a
 * FavoriteTipsItem placed before any recommended entries. loadData then observes pageCount on a
 * view model shared across the activity. On each value it rebuilds the adapter's items through
 * createFavoriteItem and swaps the layout manager and decorations: 1 gives the grid with
 * FavoritesItemController items, and any other value gives the list with FavoriteItem rows.
 * Subclasses can override the detail activity class, the fetch, the load hook and both
 * decorations.
 */
package com.zenmerex.handsome.view.fragment.userdetail

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.example.collection.CollectionApi
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.view.activity.FavoriteDetailActivity
import com.zenmerex.router.BaseModel
import com.zenmerex.router.loadServer
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.collection.Favorite
import com.yalantis.ucrop.R
import app.util.ResourceUtils as UIUtils
import app.navigation.loadRepository as config
import app.navigation.buildTabConfig as configTabDataStore
import app.navigation.ActivityUtils.startVisibleActivityWithBundle
import app.follow.FollowButtonBinder
import app.network.Http
import app.chat.switchmap.FavoritesItemController
import app.chat.switchmap.FavoritesItemController.FavoritesItemListener
import app.chat.switchmap.FavoritesItemController.FavoritesViewHolder
import app.content.label.TopicViewState as UserDetailViewModel
import app.list.EmptyInfo
import app.list.ListState as ListConfig
import app.list.PagedListSource
import app.recycler.BaseItem
import app.sections.decor.LastItemSpacingDecoration
import binding.mapper.FavoriteItem
import app.collection.recommend.FavoriteTipsItem
import unnamed.setSize
import unnamed.changeMarginTop as setMarginTop

open class UserDetailFactoriesFragment : BaseTabOptionListFragment() {

    /**
     * Passed as favoriteType on every fetch, starting at 0; setFavoriteType only changes what the
     * next load requests.
     */
    private var favoriteType = 0

    override fun getDataStore(): ListConfig {
        return configTabDataStore {
            loadingState.value = false
            columnCount = 1
            // Sets the starting layout to a plain vertical list; applyLayoutManager replaces it
            // once pageCount is observed.
            scrollCallback = {
                it.setLayoutManager(LinearLayoutManager(activity))
            }
            // Loader called per load, with loadType handed on to onFavoritesLoaded; it builds and
            // returns the whole item list for that load.
            config { loadType ->
                // The current user's id is used first; an id passed in the arguments overrides it
                val accountService = loadServer<IAccount>(IAccount::class.java)
                var userId: String? = null
                (accountService.fetchCurUser().value)?.let {
                    userId = it.uid
                    // Storing the current user's id under "userid" lets later reads of the
                    // arguments, such as the one just below, find it.
                    if (arguments == null) {
                        val bundle = Bundle()
                        bundle.putString("userid", userId)
                        arguments = bundle
                    }
                }
                arguments?.let {
                    it.getString("userid")?.let { argUserId ->
                        userId = argUserId
                    }
                }
                val datas = mutableListOf<BaseItem<*>>()
                val data = fetchRecommendFavorites(userId).data
                data?.lists?.apply {
                    // The user's own favorites get isRecommend cleared, so createFavoriteItem
                    // later picks the non-recommend binders for them. Owned ones open
                    // getDetailActivityClass and others open FavoriteDetailActivity; the last flag
                    // is true only in UserDetailFactoriesSelfFragment.
                    map {
                        it.isRecommend = false
                        FavoriteItem(it, FavoriteItem.BaseFavoriteListener(
                            this@UserDetailFactoriesFragment, if (it.isOwner()) getDetailActivityClass() else FavoriteDetailActivity::class.java,
                            this@UserDetailFactoriesFragment is UserDetailFactoriesSelfFragment
                        ))
                    }.apply {
                        datas.addAll(this)
                    }
                }
                // The tips item is added only when there are recommended entries, and ahead of
                // them. For example, 3 own and 2 recommended favorites give 6 items: 3 own, the
                // tips item, then 2 recommended.
                data?.recommend?.collections?.apply {
                    if (isNotEmpty()) {
                        datas.add(FavoriteTipsItem())
                    }
                    map {
                        it.isRecommend = true
                        FavoriteItem(it, FavoriteItem.FavoriteClickListener(
                            this@UserDetailFactoriesFragment, FavoriteDetailActivity::class.java))
                    }.apply {
                        datas.addAll(this)
                    }
                }
                // The hook gets the same mutable list that is returned, so changes a subclass
                // makes to it show up in the result.
                onFavoritesLoaded(loadType, datas)
                datas
            }
            // Empty-state choice: a "userid" that is present but empty, a missing "userid" or no
            // arguments at all give the self icon and text; a non-empty "userid" gives the guest
            // icon and text.
            arguments?.apply {
                getString("userid")?.also {
                    config = if (it.isEmpty()) {
                        EmptyInfo(R.mipmap.master_status_empty_icon, UIUtils.getString(R.string.meteor_empty_self_favorite))
                    } else {
                        EmptyInfo(R.mipmap.guest_status_empty_icon, UIUtils.getString(R.string.meteor_empty_other_favorite))
                    }
                } ?: let {
                    config = EmptyInfo(R.mipmap.master_status_empty_icon, UIUtils.getString(R.string.meteor_empty_self_favorite))
                }
            } ?: let {
                config = EmptyInfo(R.mipmap.master_status_empty_icon, UIUtils.getString(R.string.meteor_empty_self_favorite))
            }
        }
    }

    open fun getDetailActivityClass(): Class<out BaseToolbarActivity> {
        return FavoriteDetailActivity::class.java
    }

    /**
     * Default fetch through an Http-created CollectionApi service, sending the user id and the
     * current favoriteType.
     */
    open suspend fun fetchRecommendFavorites(userId: String?): BaseModel<CollectionApi.RecommendFavorite> {
        val collectionApi = Http.createService(CollectionApi::class.java)
        return collectionApi.getUserCollections(userId!!, favoriteType = favoriteType)
    }

    /**
     * No-op by default; subclasses override it to see or adjust each loaded page.
     */
    open fun onFavoritesLoaded(loadType: PagedListSource.LoadType, datas: MutableList<BaseItem<*>>) {

    }

    fun setFavoriteType(type: Int) {
        favoriteType = type
    }

    open fun createOffsetDecoration(): RecyclerView.ItemDecoration {
        return TopOffsetDecoration(resources.getDimensionPixelOffset(R.dimen.dp_30))
    }

    open fun createStaggeredDecoration(): RecyclerView.ItemDecoration {
        return StaggeredSpacingDecoration()
    }

    override fun loadData() {
        // The view model is taken from the activity, so pageCount is shared with other fragments
        // in the same activity.
        val pageCountViewModel = ViewModelProvider(activity!!).get(UserDetailViewModel::class.java)
        super.loadData()
        // The observer is tied to this fragment's lifecycle. Each pageCount value first rebuilds
        // the items and then switches the layout, both driven by whether the value equals 1.
        pageCountViewModel.pageCount.observe(this, Observer {
            refreshFavoriteItems(it == 1)
            applyLayoutManager(it == 1)
        })
    }

    open fun refreshFavoriteItems(isLeft: Boolean) {
        // Only the list's items are rebuilt, not its footers or load-more cell. The items keep
        // their order, and items of other types, such as the tips header, pass through unchanged.
        val datas = getAdapter().items
        // With true, FavoriteItem rows become grid controllers; with false, controllers become
        // FavoriteItem rows. Items already in the target form pass through, so a repeated value
        // leaves them as they are.
        if (isLeft) {
            datas.map {
                if (it is FavoriteItem) {
                    createFavoriteItem(it.favorite, true)
                } else {
                    it
                }
            }.also {
                getAdapter().setItems(it)
            }
        } else {
            datas.map {
                if (it is FavoritesItemController) {
                    createFavoriteItem(it.favorite, false)
                } else {
                    it
                }
            }.also {
                getAdapter().setItems(it)
            }
        }
    }

    open fun applyLayoutManager(isLeft: Boolean) {
        // Removing from index 0 until none remain clears every decoration, so repeated switches do
        // not stack offsets.
        while (getRecyclerView().itemDecorationCount > 0) {
            getRecyclerView().removeItemDecorationAt(0)
        }
        // The last-item spacing of dp_53 is added in both modes.
        getRecyclerView().addItemDecoration(LastItemSpacingDecoration(resources.getDimensionPixelOffset(R.dimen.dp_53)))
        if (isLeft) {
            // Two vertical spans; StaggeredSpacingDecoration relies on span indexes 0 and 1.
            getRecyclerView().layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            getRecyclerView().addItemDecoration(createStaggeredDecoration())
        } else {
            getRecyclerView().layoutManager = LinearLayoutManager(activity)
            getRecyclerView().addItemDecoration(createOffsetDecoration())
        }
    }

    /**
     * Picks one of four item forms. In the grid, recommended favorites get RecommendItemBinder and
     * the rest get FavoriteItemBinder. In the list, the forms match what the loader builds, so
     * switching back rebuilds the same rows. A null favorite fails the isRecommend check and takes
     * the non-recommend path.
     */
    fun createFavoriteItem(favorite: Favorite?, isLeft: Boolean): BaseItem<*> {
        if (isLeft) {
            if (favorite?.isRecommend == true) {
                return FavoritesItemController(favorite, RecommendItemBinder())
            }
            return FavoritesItemController(favorite, FavoriteItemBinder(this, favorite))
        } else {
            if (favorite?.isRecommend == true) {
                return FavoriteItem(favorite, FavoriteItem.FavoriteClickListener(
                    this, FavoriteDetailActivity::class.java))
            }
            val clazz = if (favorite?.isOwner() == true) getDetailActivityClass() else FavoriteDetailActivity::class.java
            val isSelf = this is UserDetailFactoriesSelfFragment
            return FavoriteItem(favorite, FavoriteItem.BaseFavoriteListener(this, clazz, isSelf))
        }
    }

    // Binds a recommended favorite in the grid layout
    class RecommendItemBinder : FavoritesItemListener {

        /**
         * Recommended grid cells show the follow button, hide the top, private and last-push
         * marks, and use a fixed dp_180 height. Every margin is set each time because recycled
         * holders may keep values from an earlier bind.
         */
        override fun onBound(holder: FavoritesViewHolder, controller: FavoritesItemController) {
            holder.istop_mark_iv.visibility = View.GONE
            holder.collectionBtn.visibility = View.VISIBLE
            holder.lastUserTips.visibility = View.GONE
            holder.multiMaintainTips.visibility =
                if (controller.favorite!!.is_multiple_collaborators) View.VISIBLE else View.GONE
            holder.iv_favorite_private.visibility = View.GONE

            val itemView = holder.itemView
            val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            // Clicking always opens FavoriteDetailActivity with the favorite's id and title,
            // whoever owns it.
            holder.itemView.setOnClickListener {
                val bundle = Bundle().apply {
                    putString("favoriteIdKey", controller.favorite!!.id)
                    putString("favoriteNameKey", controller.favorite!!.title)
                }
                startVisibleActivityWithBundle(this@RecommendItemBinder, FavoriteDetailActivity::class.java, bundle)
            }
            // Six ems here against twelve for own favorites, which leaves room for the follow
            // button.
            holder.nameView.setEms(6)
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
            layoutParams.bottomMargin = 0
            layoutParams.height = UIUtils.getDimensionPixelSize(R.dimen.dp_180)
            layoutParams.topMargin = 0
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            holder.iconOne.setSize(UIUtils.getDimensionPixelSize(R.dimen.dp_88).toFloat(), UIUtils.getDimensionPixelSize(R.dimen.dp_130).toFloat())
            holder.iconTwo.setSize(UIUtils.getDimensionPixelSize(R.dimen.dp_88).toFloat(), UIUtils.getDimensionPixelSize(R.dimen.dp_64).toFloat())
            holder.iconThree.setMarginTop(0)
            holder.iconThree.setSize(UIUtils.getDimensionPixelSize(R.dimen.dp_88).toFloat(), UIUtils.getDimensionPixelSize(R.dimen.dp_64).toFloat())
            // Assigning the params back applies the changed size and margins to the view.
            itemView.layoutParams = layoutParams
            // Binds the follow button to this favorite, passing the controller's job.
            FollowButtonBinder.bindFavorite(controller.favorite!!, holder.collectionBtn, controller.job)
        }

    }

    // Binds one of the user's own favorites in the grid layout
    class FavoriteItemBinder(private val fragment: UserDetailFactoriesFragment, private val favorite: Favorite?) : FavoritesItemListener {

        /**
         * Own favorites hide the follow button, show each mark from its flag and wrap their height
         * to the content.
         */
        override fun onBound(holder: FavoritesViewHolder, controller: FavoritesItemController) {
            holder.collectionBtn.visibility = View.GONE
            holder.itemView.setOnClickListener(OpenDetailClickListener(controller))
            holder.nameView.setEms(12)
            holder.lastUserTips.visibility =
                if (controller.favorite!!.is_last_push) View.VISIBLE else View.GONE
            holder.multiMaintainTips.visibility =
                if (controller.favorite!!.is_multiple_collaborators) View.VISIBLE else View.GONE
            holder.iv_favorite_private.visibility =
                if (controller.favorite!!.is_private) View.VISIBLE else View.GONE
            holder.istop_mark_iv.visibility =
                if (controller.favorite!!.is_top) View.VISIBLE else View.GONE
            val itemView = holder.itemView
            val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.bottomMargin = 0
            layoutParams.topMargin = 0
            // These sizes, and the dp_1 top margin on iconThree, differ slightly from
            // RecommendItemBinder's. Both binders bind the same FavoritesViewHolder type, so each
            // one sets every size and margin itself. iconOne's width adds dp_90 and dp_0_5 in
            // pixels.
            holder.iconOne.setSize(UIUtils.getDimensionPixelSize(R.dimen.dp_90).toFloat() + UIUtils.getDimensionPixelSize(R.dimen.dp_0_5), UIUtils.getDimensionPixelSize(R.dimen.dp_131).toFloat())
            holder.iconTwo.setSize(UIUtils.getDimensionPixelSize(R.dimen.dp_89).toFloat(), UIUtils.getDimensionPixelSize(R.dimen.dp_65).toFloat())
            holder.iconThree.setMarginTop(UIUtils.getDimensionPixelSize(R.dimen.dp_1))
            holder.iconThree.setSize(UIUtils.getDimensionPixelSize(R.dimen.dp_89).toFloat(), UIUtils.getDimensionPixelSize(R.dimen.dp_65).toFloat())
            itemView.layoutParams = layoutParams
        }

        /**
         * Uses the binder's favorite for the owner check and the controller's favorite for the id
         * and title; createFavoriteItem passes the same object to both.
         */
        inner class OpenDetailClickListener(private val controller: FavoritesItemController) : View.OnClickListener {

            override fun onClick(v: View?) {
                val clazz = if (favorite?.isOwner() == true) {
                    fragment.getDetailActivityClass()
                } else {
                    FavoriteDetailActivity::class.java
                }
                val bundle = Bundle().apply {
                    putString("favoriteIdKey", controller.favorite!!.id)
                    putString("favoriteNameKey", controller.favorite!!.title)
                }
                startVisibleActivityWithBundle(this@FavoriteItemBinder, clazz, bundle)
            }
        }

    }

    class StaggeredSpacingDecoration : RecyclerView.ItemDecoration() {

        /**
         * Only views laid out by StaggeredGridLayoutManager get offsets. Adapter positions 0 and
         * 1, the first row of two, get a dp_30 top offset and later items get dp_10.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                val spanIndex = layoutParams.spanIndex
                // A view that has no adapter position, as can happen while an item is being
                // removed, gets the dp_10 top offset.
                val position = layoutParams.viewAdapterPosition
                if (position == 0 || position == 1) {
                    outRect.top = UIUtils.getDimensionPixelSize(R.dimen.dp_30)
                } else {
                    outRect.top = UIUtils.getDimensionPixelSize(R.dimen.dp_10)
                }
                // Outer edges get dp_5 and inner edges dp_2_5. Span 0 gets left 5 and right 2.5,
                // span 1 gets left 2.5 and right 5, so the gap between columns is 5, the same as
                // each outer edge.
                if (spanIndex % 2 == 0) {
                    outRect.left = UIUtils.getDimensionPixelSize(R.dimen.dp_5)
                    outRect.right = UIUtils.getDimensionPixelSize(R.dimen.dp_2_5)
                } else {
                    outRect.left = UIUtils.getDimensionPixelSize(R.dimen.dp_2_5)
                    outRect.right = UIUtils.getDimensionPixelSize(R.dimen.dp_5)
                }
            }
        }

    }

    /**
     * Gives every item the same top offset; createOffsetDecoration passes dp_30 for the list
     * layout.
     */
    class TopOffsetDecoration(private val topOffset: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.top = topOffset
        }

    }

}
