/*
 * Feeds a single-column paged list of favorite folders to pick from. Each read of pagingState
 * builds a fresh source, and its fetch reads the view model's flags at load time. ownFavoritesOnly
 * drops private folders and also suppresses the trailing "new folder" cell, which canCreateFolder
 * can turn off as well. Each loaded folder becomes a FavoriteItem bound back to this view model
 * for its selection state, and createNewFolder reloads the list once the server accepts a new
 * folder.
 */
package collection.viewmodel

import androidx.lifecycle.viewModelScope
import app.collection.manage.FavoriteItem
import app.collection.manage.NewsFavoriteItem as NewFavoriteItem
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.network.Http
import app.recycler.BaseItem
import app.toast.ToastUtils
import com.example.collection.CollectionApi
import com.example.collection.R
import com.example.collection.model.bean.NewFavoritesInfo
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class SelectFavoritesViewModel : PagingListViewModel() {

    var ownFavoritesOnly = false
    var contentMode = false
    var selectedId: String? = ""
    var searchKeyword = ""
    var canCreateFolder = true // 是否可以创建收藏夹

    override val pagingState: ListState
        get() {
            val state = ListState()
            state.columnCount = 1
            // The source holds the view model only weakly; once the view model is collected,
            // fetchData returns an empty list.
            state.pagingSource = SelectFavoritesRepository(WeakReference(this))
            return state
        }

    class SelectFavoritesRepository(private val reference: WeakReference<SelectFavoritesViewModel>) : PagedListSource {

        override suspend fun fetchData(loadType: PagedListSource.LoadType): List<BaseItem<*>> {
            val result = mutableListOf<BaseItem<*>>()
            val viewModel = reference.get() ?: return result
            if (loadType == PagedListSource.LoadType.FRESH) {
                result.clear()
            }
            val model = Http.service(CollectionApi::class.java)
                .userFavorites(contentId = viewModel.searchKeyword)
            val recommendFavorite = model?.data
            recommendFavorite?.lists?.filter {
                if (viewModel.ownFavoritesOnly) {
                    return@filter !it.is_private   //只显示自己的收藏夹时，去掉带"私密"标签的收藏夹
                }
                return@filter true
            }?.forEach { favorite ->
                result.add(FavoriteItem(favorite, viewModel))
            }
            if (!viewModel.ownFavoritesOnly && viewModel.canCreateFolder) {
                val newFavoritesInfo = NewFavoritesInfo("新建收藏夹", R.mipmap.collection_new_favorites_icon)
                result.add(NewFavoriteItem(newFavoritesInfo, viewModel))
            }
            return result
        }

    }

    fun createNewFolder(title: String, type: Int) {
        viewModelScope.launch {
            val model = Http.service(CollectionApi::class.java).favoriteCreate(title, "", is_private = type)
            // An ec of 0 means success and triggers a refresh so the new folder appears; any other
            // code shows the server message em as a toast. The type is passed straight through as
            // is_private.
            if (model.ec == 0) {
                this@SelectFavoritesViewModel.refresh()
            } else {
                ToastUtils.showToastCatching(model.em)
            }
        }
    }


}
