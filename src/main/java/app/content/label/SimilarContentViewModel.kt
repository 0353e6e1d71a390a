/*
 * Supplies the paging setup for a two-column, staggered list of similar content and fetches a
 * related collection alongside it. Each load asks HomeApi for similar content built from contentId
 * and pageType. On a fresh load, if no collection has been loaded yet, it also requests the
 * related collection at the same time. A non-null collection result is posted to
 * relatedCollectionLiveData as an adapter. Only the content items are returned to the list, and
 * SpacingItemDecoration sets the gaps between cells.
 */
package app.content.label

import android.graphics.Rect
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.analytics.GrowingIoHelper
import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.SimilarFavoritesAdapter
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.navigation.loadRepository
import app.navigation.logObject
import app.util.ResourceUtils as UIUtils
import com.zenmerex.handsome.model.HomeApi
import com.yalantis.ucrop.R
import kotlinx.coroutines.async

class SimilarContentViewModel: PagingListViewModel() {

    companion object{
        //相似变体
        const val TYPE_KEY = "type"
        //相似内容id
        const val CONTENT_ID_KEY = "content_id"
        //相关专辑的limit
        const val LIMIT_KEY = "limit"
    }

    /**
     * contentId and pageType form the similar-content query, while contentId and limit form the
     * collection query, so set them before the first load.
     */
    var contentId = ""
    var limit = "25"
    var pageType = 0
    var pageName: String? = null
    var fromPageName: String? = null

    /**
     * This becomes true only after a non-null collection response. A fresh load that got null data
     * therefore retries on the next fresh load, and once one succeeds no further request is made.
     */
    var relatedLoaded = false

    var coverUrl = ""

    //相关化
    val relatedCollectionLiveData = MutableLiveData<SimilarFavoritesAdapter>()

    /**
     * Each access builds a new ListState, and its load lambda reads the current field values when
     * it runs.
     */
    override val pagingState: ListState get() {
        return ListState().apply {
            this.enabled = true
            // Two columns.
            this.columnCount = 2
            this.loadRepository {
                //单独加载相似内容数据
                val contentDeferred = viewModelScope.async {
                    val service = createService(HomeApi::class.java)
                    val data = service.getSimilarContent(buildContentParams()).data
                    return@async data?.lists?.map { news->
                        ContentCardItem(news, sourcePage = pageNameForType(pageType)){
                            _,item->
                            val trackInfo = item?.track_info
                            GrowingIoHelper.trackPage("show_content_v1", null, trackInfo, ext = mapOf(
                                "content_show_type" to 0,
                                "page_name" to (pageName ?: ""),
                                "from_page_name" to (fromPageName ?: "")
                            ))
                        }
                    }
                }
                // Only a FRESH load that has not yet succeeded gets a collection request; any
                // other load gets null and starts no request.
                val collectionDeferred = if(it == PagedListSource.LoadType.FRESH && !relatedLoaded){
                    viewModelScope.async {
                        val service = createService(HomeApi::class.java)
                        val data = service.getRelatedCollection(buildCollectionParams()).data
                        if(data != null){
                            relatedLoaded = true
                            logObject("cover--url--->$coverUrl")
                            // postValue delivers the adapter to observers on the main thread,
                            // built with whatever coverUrl holds when the response arrives.
                            relatedCollectionLiveData.postValue(SimilarFavoritesAdapter(data, coverUrl))
                        }
                        data
                    }
                }else{
                    null
                }
                //相似内容
                val content = contentDeferred.await()

                // the returned list is discarded
                if(content != null && collectionDeferred != null){
                    content.plus(collectionDeferred.await())
                }
                logObject(content?.size)
                if(it == PagedListSource.LoadType.FRESH){
                    logObject(content?.toList())
                }
                // A null response or null lists becomes an empty page.
                return@loadRepository content?.toList().orEmpty()
            }
            this.scrollCallback = RecyclerSetupAction
            this.config = EmptyInfo(emptyInfo = UIUtils.getString(R.string.meteor_empty_similar_content))
        }
    }

    class SpacingItemDecoration(private var spacing: Int,private var spanCount: Int, topSpacing: Int) : RecyclerView.ItemDecoration() {
        /**
         * Only views with staggered-grid layout params get offsets. Example with spacing 10 and
         * spanCount 2: halfSpace is 5, so span 0 gets left 10 and right 5, and span 1 gets left 5
         * and right 10. Top is 0 for adapter positions 0 to 2 (below spanCount + 1) and dp_10
         * after that.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                val position = parent.getChildAdapterPosition(view) // item position
                val spanIndex = layoutParams.spanIndex
                val halfSpace = spacing / 2
                outRect.left = halfSpace
                outRect.right = halfSpace
                outRect.top = if(position < (spanCount + 1))0 else UIUtils.getDimensionPixelSize(R.dimen.dp_10)
                //item 根据spanIndex设置内嵌间距
                if (spanIndex == 0) {
                    //第一满额靠左
                    outRect.left += halfSpace
                } else if (spanIndex == spanCount - 1) {
                    //最后满额靠右
                    outRect.right += halfSpace
                }
            }
        }
    }

    private fun buildContentParams(): Map<String, String>{
        return mutableMapOf<String, String>().apply {
            this[CONTENT_ID_KEY] = contentId
            // pageType is sent as its decimal string.
            this[TYPE_KEY] = "$pageType"
        }
    }

    private fun buildCollectionParams(): Map<String, String>{
        return mutableMapOf<String, String>().apply {
            this[CONTENT_ID_KEY] = contentId
            this[LIMIT_KEY] = limit
        }
    }

    /**
     * 0 maps to the all page and 1 to the image page. Any other value, including negatives, maps
     * to the video page.
     */
    fun pageNameForType(type: Int): String{
        return when(type){
            0->"similar_page_all"
            1->"similar_page_image"
            else->"similar_page_video"
        }
    }
}
