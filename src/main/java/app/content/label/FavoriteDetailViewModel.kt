/*
 * Holds collection detail screen state as LiveData: the fetched collection data, a view mode
 * cycling 1, 2, 4, a 0/1 filter state and a label visibility flag. fetchDetail replaces
 * collectionDetail only on success.
 */
package app.content.label

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.Http
import app.navigation.viewModelScope
import com.example.collection.CollectionApi
import kotlinx.coroutines.launch

class FavoriteDetailViewModel : ViewModel() {
    /**
     * 收藏夹 对应的数据
     */
    val collectionDetail: MutableLiveData<CollectionApi.FavoriteDetail> = MutableLiveData()

    /**
     * 展示模式，在 1、2、4 之间循环切换
     */
    val viewMode: MutableLiveData<Int> = MutableLiveData(2)

    fun toggleViewMode() {
        // Any value other than 1 or 2, including null, resets to 1; for example 4 becomes 1.
        when (viewMode.value) {
            1 -> {
                viewMode.value = 2
            }
            2 -> {
                viewMode.value = 4
            }
            else -> {
                viewMode.value = 1
            }
        }
    }

    val filterState: MutableLiveData<Int> = MutableLiveData(0)
    //收藏夹标签是否可见
    val visibleFlag: MutableLiveData<Boolean> = MutableLiveData(true)

    fun toggleFilterState() {
        // Any value other than 0, including null, goes back to 0.
        when (filterState.value) {
            0 -> {
               filterState.value = 1
            }
            else -> {
                filterState.value = 0
            }
        }
    }

    //重新请求网络收藏夹数据
    fun fetchDetail(collectionId: String) {
        viewModelScope.launch {
            val result = Http.create(CollectionApi::class.java).getCollectionInfo(collectionId)
            // Only ec == 0 updates the data; on failure the previous value stays.
            if (result.ec == 0) {
                collectionDetail.value = result.data
            }

        }
    }

}
