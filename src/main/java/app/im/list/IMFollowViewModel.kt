/*
 * Builds, on each read, a single-column ListState for follow news. The loader renews the request
 * id, fetches getFollowNews with empty params and wraps each entry in a FollowItem that also
 * receives this ViewModel; scrolling attaches load-more.
 */
package app.im.list

import app.navigation.loadRepository
import app.im.newsitem.FollowItem
import app.list.EmptyInfo
import app.list.ListState
import app.util.ResourceUtils
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi

class IMFollowViewModel : IMCommonViewModel() {
   override val pagingState: ListState get() {
      return ListState().also { state ->
         state.columnCount = 1
         state.loadRepository{ this.renewRequestId()
            val response = state.createService(IMApi::class.java).getFollowNews(linkedMapOf()).data
            return@loadRepository response?.lists?.map { FollowItem(it, this) }?.toMutableList()!!
         }
         state.scrollCallback = { it.attachLoadMoreListener() }
         state.config = EmptyInfo(emptyInfo = ResourceUtils.getString(R.string.meteor_empty_im_follow))
      }
   }
}
