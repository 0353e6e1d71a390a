/*
 * Provides the paging state for the featured-video list. Each load requests featured videos with
 * an empty parameter map and maps every returned entry to a SiftVideoItem; the configured empty
 * icon and message cover the case where nothing comes back.
 */
package app.discover.sift

import app.discover.cards.SiftVideoItem
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagingListViewModel
import app.navigation.loadRepository
import app.recycler.BaseItem
import app.util.ResourceUtils
import com.example.discover.R
import com.zenmerex.discover.model.DiscoverApi

class SiftVideoViewModel : PagingListViewModel() {

    override val pagingState: ListState get() {
        return ListState().apply {
            loadRepository {
                val resultList = mutableListOf<BaseItem<*>>()
                val repository = createService(DiscoverApi::class.java)
                val featuredVideos = repository.fetchFeaturedVideos(mutableMapOf())
                // Any ec other than 0, or missing data or lists, yields an empty result list
                // instead of an exception.
                if (featuredVideos.ec == 0) {
                    featuredVideos.data?.lists?.forEach {
                        resultList.add(SiftVideoItem(it))
                    }
                }
                resultList
            }
            config = EmptyInfo(emptyIconResId = R.mipmap.master_status_empty_icon, emptyInfo = ResourceUtils.getString(R.string.meteor_features_video_empty))
        }
    }
}
