/*
 * A base paging view model that asks IMApi to remove a news item in viewModelScope and passes the
 * response to resultListener. Subclasses inherit the paging and may override removeNew.
 */
package app.im.list

import androidx.lifecycle.viewModelScope
import app.list.PagingListViewModel
import app.network.Http
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.BaseModel
import kotlinx.coroutines.launch

open class IMCommonViewModel : PagingListViewModel() {

    var resultListener: ((BaseModel<Any>) -> Unit)? = null

    /**
     * 删除指定的新消息
     */
    open fun removeNew(newsId: String, newsType: String) {
        viewModelScope.launch {
            val api = Http.instance.createService(IMApi::class.java)
            val model = api.removeNews(newsId, newsType)
            // A null response skips resultListener, so the caller gets no signal.
            if (model != null) {
                resultListener?.invoke(model)
            }
        }
    }
}
