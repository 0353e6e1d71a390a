/*
 * Supplies a single-column list of interaction news. Each load renews the request id, calls
 * postNews with empty params and wraps each returned entry in an InteractItem. Scrolling attaches
 * load-more, and an empty list shows the dynamic empty text.
 */
package app.im.list

import app.navigation.loadRepository
import app.im.newsitem.InteractItem
import app.list.EmptyInfo
import app.list.ListState
import app.util.ResourceUtils
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi

class IMDynamicViewModel : IMCommonViewModel() {
   override val pagingState: ListState get() {
      return ListState().also { state ->
         state.columnCount = 1
         state.loadRepository{ this.renewRequestId()
            val response = state.createService(IMApi::class.java).postNews(linkedMapOf()).data
            return@loadRepository response?.lists?.map { InteractItem(it) }?.toMutableList()!!
         }
         state.scrollCallback = { it.attachLoadMoreListener() }
         state.config = EmptyInfo(emptyInfo = ResourceUtils.getString(R.string.meteor_empty_im_dynamic))
      }
   }
}
