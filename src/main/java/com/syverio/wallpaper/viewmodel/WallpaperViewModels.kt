package com.syverio.wallpaper.viewmodel

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.recycler.BaseItem
import com.syverio.wallpaper.model.WallPaperApi
import com.syverio.wallpaper.view.item.WallpaperGridItem
import com.syverio.wallpaper.view.item.WallpaperItemModel
import com.zenmerex.router.wallpaper.IWallpaper

/**
 * The wallpapers of a category in a grid, page by page: the category is the one being browsed, or
 * the one whose id was handed over. Each page also goes to the result callback, which keeps the
 * shared category up to date.
 */
class WallpaperGridViewModel : PagingListViewModel() {
    private var category: IWallpaper.Category? = null
    private var categoryId: String? = null
    private var resultCallback: ((PagedListSource.LoadType?, IWallpaper.CategoryResult) -> Unit)? = null

    private val state = ListState().apply {
        columnCount = SPAN_COUNT
        pagingSource = object : PagedListSource {
            override suspend fun fetchData(param: PagedListSource.LoadType): List<BaseItem<*>> {
                val id = categoryId ?: category?.category_id ?: return emptyList()
                if (param == PagedListSource.LoadType.FRESH) loadingListener.params.clear()
                val result = createService(WallPaperApi::class.java).fetchWallpaperDetails(id).data ?: return emptyList()
                resultCallback?.invoke(param, result)
                return result.lists.map { WallpaperGridItem(it) }
            }
        }
    }

    override val pagingState: ListState get() = state

    fun setCategory(category: IWallpaper.Category?) {
        val changed = category?.category_id != this.category?.category_id
        this.category = category
        if (changed && categoryId == null && category != null) refresh()
    }

    fun setCategoryId(id: String?) {
        categoryId = id
        if (id != null) refresh()
    }

    fun getCategoryId() = categoryId

    fun setResultCallback(callback: (PagedListSource.LoadType?, IWallpaper.CategoryResult) -> Unit) {
        resultCallback = callback
    }

    /** The category as loaded so far: the grid's wallpapers, in order. */
    fun getContents() = category

    fun getSpanCount() = SPAN_COUNT

    companion object {
        const val SPAN_COUNT = 3
    }
}

/** The wallpapers of the category being browsed, one a page, side by side. */
class WallpaperClassifyViewModel : PagingListViewModel() {
    var curCategoryInfo: IWallpaper.Category? = null

    private val state = ListState().apply {
        enabled = false
        pagingSource = object : PagedListSource {
            override suspend fun fetchData(param: PagedListSource.LoadType): List<BaseItem<*>> =
                if (param == PagedListSource.LoadType.FRESH) curCategoryInfo?.items.orEmpty().map { WallpaperItemModel(it) } else emptyList()
        }
        scrollCallback = { recyclerView: RecyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
            Unit
        }
    }

    override val pagingState: ListState get() = state
}
