/*
 * Backs a paged four-column grid of the user's collected cloud media. The pagingState getter
 * builds a ListState. Its repository loader calls loadMediaList, its scroll callback sets up the
 * RecyclerView, and its empty config sizes the empty view. loadMediaList fetches one page, either
 * by keyword search or from the collected list, removes large videos, and wraps each Lists item in
 * an ImageGridAdapter. Every adapter shares mediaList, selectedList, onLoaded and the count
 * settings. These fields are read when a load runs, so they must be set beforehand to affect it.
 */
package app.album.multimedia

import android.graphics.Rect
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cloud.tellerel.adapter.ImageGridAdapter
import com.example.collection.CollectionApi
import com.zenmerex.cloudalbum.R
import com.zenmerex.cloudalbum.view.itemcontroller.AlbumCountConfig
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.navigation.ActivityUtils
import app.util.AppContextHolder
import app.util.ResourceUtils as DensityUtils
import app.util.ResourceUtils
import java.util.Locale

class CloudMultiMediaViewModel : PagingListViewModel() {
    /**
     * Sent as the page size by both the search request and the collected-list request.
     */
    val pageSize: Int = 80
    var contentType =0
    var onLoaded:((item: Lists)->Unit)? =null
    var mediaList: ObservableArrayList<LocalMedia> = ObservableArrayList()
    var selectedList : ObservableField<Lists>?=null
    var mediaCountType:Int=1
    var mediaCountStyle=1
    var mediaCountFlag=1
    /**
     * A non-blank keyword switches loading to getCollectionContents instead of getCollectedList.
     */
    var keyword:String =""
    class GridSpacingDecoration(var spacing: Int, var spanCount: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            // Rows start at multiples of spanCount, so only the first row gets double top spacing:
            // with spanCount 4, position 3 gives 3/4 = 0 and a top of 2*spacing, while position 5
            // gives 1 and a top of spacing.
            if (position / spanCount == 0) {
                outRect.top = spacing * 2
            } else {
                outRect.top = spacing
            }
            outRect.bottom = spacing // item bottom
            // The first column gets only a right inset and the last column only a left inset. For
            // example, position 7 with spanCount 4 gives 7%4 = 3, so it gets left only; middle
            // columns get both.
            if (position % spanCount == 0) {
                outRect.right = spacing
            } else  if(position % spanCount == spanCount - 1){
                outRect.left = spacing
            } else {
                outRect.left = spacing
                outRect.right = spacing
            }
        }
    }
    override val pagingState: ListState
        get() =ListState().apply {
            columnCount=4
            enabled=false
            ActivityUtils.loadRepository(this) { lt -> loadMediaList(this,lt)}
            scrollCallback={ loadView-> loadView.layoutManager=
                (GridLayoutManager(AppContextHolder.get(), 4));
                loadView.addItemDecoration(GridSpacingDecoration(ResourceUtils.getDimensionPixelSize(R.dimen.dp_1), 4))
                loadView.attachLoadMoreListener()
            }

            // Empty view height is screen height minus status bar height minus dp_375 minus dp_44.
            config= EmptyInfo(
                    emptyIconResId = R.mipmap.master_status_empty_icon,
                emptyInfo = "资源为空哦~",
                customHeight = (DensityUtils.screenHeight(AppContextHolder.get())-DensityUtils.statusBarHeight(
                    AppContextHolder.get())-ResourceUtils.getDimensionPixelSize(R.dimen.dp_375)-ResourceUtils.getDimensionPixelSize(R.dimen.dp_44))
            )
        }

    private suspend fun loadMediaList(
        listState: ListState, loadType: PagedListSource.LoadType
    ): List<ImageGridAdapter> {
        renewRequestId()
        val list:MutableList<ImageGridAdapter> =java.util.ArrayList<ImageGridAdapter>()
        // Without a current user uid, no request is made and the empty list is returned.
        val userId = listState.loadServer(IAccount::class.java).fetchCurUser()?.value?.uid ?:return list
        val response:BaseModel<BaseModel.ListData<Lists>>? = if(keyword.isNotBlank()){
            val options= hashMapOf<String, String>().apply {
                put("content_type",contentType.toString())
            }
            listState.createService(CollectionApi::class.java).getCollectionContents(keyword, pageSize,options)
        }else{
            listState.createService(CollectionApi::class.java).getCollectedList(pageSize,contentType,userId,1)
        }
        val listData = response?.data
        // The lowercase comparison also drops items whose sub_type is "LARGE_VIDEO" or any other
        // casing.
        val newList = listData?.lists?.filter {
            it.sub_type.lowercase(Locale.getDefault()) != "large_video"
        }?.map { dataItem->
            ImageGridAdapter(dataItem,mediaList,AlbumCountConfig(mediaCountType,mediaCountStyle,mediaCountFlag),selectedList,onLoaded)
        }?.toList()
        ActivityUtils.logObject("CloudMultiMediaViewModel------size---"+newList?.size)
        if (newList != null) {
            list.addAll(newList)
            // onLoaded fires only for a fresh load with at least one item, and receives the first
            // adapter's lists value.
            if (loadType==PagedListSource.LoadType.FRESH&&newList.isNotEmpty()){
                onLoaded?.invoke(newList[0].lists)
            }
        }
       // A null response or null data yields an empty page.
       return list
    }
}
