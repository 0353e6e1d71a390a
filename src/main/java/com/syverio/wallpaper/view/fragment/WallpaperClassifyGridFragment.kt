/*
 * Shows the wallpapers of one category as a paged grid backed by WallpaperGridViewModel, and keeps
 * the shared current-category value held by the IWallpaper service in step with what the view
 * model loads. On create it feeds that shared category into the view model, along with any pending
 * category id, which it clears after use. loadData then wires a preview-opening click binder, a
 * result callback and a span-size lookup. Each loaded page comes back through
 * CategoryResultCallback into applyCategoryResult, which merges the page into the category's item
 * list and posts the category back to the shared value.
 */
package com.syverio.wallpaper.view.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.router.loadServer
import com.zenmerex.router.wallpaper.IWallpaper
import java.lang.ref.WeakReference
import app.recycler.BaseItem as ListItem
import app.recycler.binder.CementBinder as ItemClickBinder
import app.list.BaseResultViewModel as BaseViewModel
import app.list.LoadMoreCell as FooterItem
import app.list.ViewModelCell as HeaderItem
import app.list.PagedListSource
import app.recycler.StateItem as PlaceholderItem
import com.syverio.wallpaper.view.item.WallpaperGridItem
import com.syverio.wallpaper.viewmodel.WallpaperGridViewModel

/**
 * 分类的网格管理的fragment
 */
class WallpaperClassifyGridFragment : BaseTabOptionListV2Fragment<WallpaperGridViewModel>() {

    override fun getViewModelClass(): Class<out WallpaperGridViewModel> = WallpaperGridViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadServer(IWallpaper::class.java)
            .fetchCurCategoryInfo()
            .observe(
                this,
                Observer<IWallpaper.Category> {
                    // applyCategoryResult posts to this same shared value, so every merged result
                    // also arrives here and is handed back to the view model.
                    viewModel.setCategory(it)
                }
            )
        loadServer(IWallpaper::class.java)
            .fetchCurCategoryId()
            .observe(
                this,
                Observer<String> {
                    // The id is used once: posting null marks it consumed, and this null check
                    // skips that null when it is delivered back to the observer.
                    if (it != null) {
                        viewModel.setCategoryId(it)
                        loadServer(IWallpaper::class.java).fetchCurCategoryId().postValue(null)
                    }
                }
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the id in the view model when the fragment is destroyed; the safe call tolerates
        // a view model that is null at this point.
        viewModel?.setCategoryId(null)
    }

    override fun loadData() {
        super.loadData()
        // These run after super.loadData(), in this order, so the adapter, view model and recycler
        // view that they read must already be set up by the base class.
        setupItemClickListener()
        registerResultCallback()
        setupSpanSizeLookup()
    }

    /**
     * 设置item的点击监听器, item显示大图片
     */
    private fun setupItemClickListener() {
        getAdapter().addBinder(object :
            ItemClickBinder<WallpaperGridItem.ViewHolder>(WallpaperGridItem.ViewHolder::class.java) {
            override fun onBind(viewHolder: WallpaperGridItem.ViewHolder): View = viewHolder.getContentView()

            override fun onClick(
                view: View,
                viewHolder: WallpaperGridItem.ViewHolder,
                position: Int,
                rawModel: ListItem<*>
            ) {
                // The adapter position is passed unchanged as the start index into the view
                // model's full content list.
                WallpaperDetailsFragment.openPreview(
                    viewModel.getContents(),
                    position
                )
            }
        })
    }

    /**
     * 注册结果回调
     */
    private fun registerResultCallback() {
        // The callback reaches the fragment only through a WeakReference, so the view model does
        // not keep the fragment alive.
        viewModel.setResultCallback(CategoryResultCallback(WeakReference(this)))
    }

    /**
     * 设置网格布局管理器的 SpanSize 查询
     */
    private fun setupSpanSizeLookup() {
        val layoutManager = getRecyclerView()?.layoutManager
        (layoutManager as? androidx.recyclerview.widget.GridLayoutManager)
            ?.setSpanSizeLookup(
                object :
                    androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                    // Header, load-more and state rows span the whole row, and wallpaper cells
                    // take one column; with a span count of 3, a wallpaper uses 1 of 3 columns and
                    // the footer uses all 3. Nothing is set if the layout manager is not a
                    // GridLayoutManager.
                    override fun getSpanSize(position: Int): Int {
                        return when {
                            (getAdapter().getModel(position) is HeaderItem) -> viewModel.getSpanCount()
                            (getAdapter().getModel(position) is FooterItem) -> viewModel.getSpanCount()
                            (getAdapter().getModel(position) is PlaceholderItem) -> viewModel.getSpanCount()
                            else -> 1
                        }
                    }
                }
            )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 处理分类结果的应用。
     */
    private fun applyCategoryResult(refreshType: PagedListSource.LoadType?, categoryResult: IWallpaper.CategoryResult) {
        // Starts from the items already on the target category and then adds the page; with 20
        // existing items, a non-FRESH page of 10 gives 30, while a FRESH page of 10 gives 10.
        val selectCategoryLists = arrayListOf<IWallpaper.Content>()
        val originCategoryInfo =
            loadServer(IWallpaper::class.java).fetchCurCategoryInfo().value
        // With a category id set, the category from the result is used; otherwise the shared
        // category is used.
        val targetCategoryInfo: IWallpaper.Category? =
            if (viewModel.getCategoryId()?.isNotEmpty() == true) categoryResult.category else originCategoryInfo
        if (targetCategoryInfo != null) {
            targetCategoryInfo.items?.let {
                selectCategoryLists.addAll(it)
            }
        }

        if (refreshType == PagedListSource.LoadType.FRESH) {
            selectCategoryLists.clear()
            selectCategoryLists.addAll(categoryResult.lists)
        } else {
            selectCategoryLists.addAll(categoryResult.lists)
        }
        // Replaces the item list on the category object itself, then posts it; if no target
        // category exists, null is posted.
        targetCategoryInfo?.items = selectCategoryLists
        loadServer(IWallpaper::class.java).fetchCurCategoryInfo().postValue(targetCategoryInfo)
    }

    class CategoryResultCallback(
        private val fragmentRef: WeakReference<WallpaperClassifyGridFragment>
    ) : Function2<PagedListSource.LoadType?, IWallpaper.CategoryResult, Unit> {
        override fun invoke(refreshType: PagedListSource.LoadType?, categoryResult: IWallpaper.CategoryResult) {
            onCategoryResult(refreshType, categoryResult)
        }

        fun onCategoryResult(
            refreshType: PagedListSource.LoadType?,
            categoryResult: IWallpaper.CategoryResult
        ) {
            // The result is dropped when the fragment has been collected or is not added.
            fragmentRef.get()?.takeIf { it.isAdded }?.applyCategoryResult(
                refreshType,
                categoryResult
            )
        }
    }
}
